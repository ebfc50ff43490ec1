package com.renvatec.apps.module.note.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.renvatec.apps.module.note.activity.NoteEditorActivity;
import com.renvatec.apps.note.R;

/**
 * Provider of the list widget: its collection lnwp_list_view is filled by ListNoteWidgetService,
 * and a tap on a row opens the note in the editor (the row's fill-in intent adds "kni"/"kci").
 */
public class ListNoteWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			Intent serviceIntent = new Intent(context, ListNoteWidgetService.class);
			serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Extras are ignored when intents are compared, so the data makes each widget's intent
			// unique and the host does not hand one widget's factory to another.
			serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.list_note_widget_provider);
			views.setRemoteAdapter(R.id.lnwp_list_view, serviceIntent);

			Intent editorIntent = new Intent(context, NoteEditorActivity.class);
			editorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The template must stay mutable so the rows' fill-in intents can add their extras.
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				flags |= PendingIntent.FLAG_MUTABLE;
			}
			PendingIntent template = PendingIntent.getActivity(context, appWidgetId, editorIntent, flags);
			views.setPendingIntentTemplate(R.id.lnwp_list_view, template);

			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
