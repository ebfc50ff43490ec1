/*
 * Draws widgets that show only the title of one chosen note; a tap opens NoteEditorActivity for
 * that note. Each widget's note id is read from CacheData under "appwidget_" plus the widget id,
 * which the title configure activity writes and onDeleted removes. Unlike the other providers, it
 * does not check the lock state before drawing.
 */
package com.renvatec.apps.module.note.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.module.note.activity.NoteEditorActivity;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.note.R;

public class TitleViewNoteWidget extends AppWidgetProvider {
	
	protected static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		CharSequence value = CacheData.getValuesByKey(context, "appwidget_" + appWidgetId);
		// A null or empty value means no note has been picked yet, so the widget is left as it is.
		if (value != null && !CheckValidate.isEmpty(value.toString())) {
			int noteId = Integer.valueOf(value.toString());
			TableNote tableNote = TableNote.find(noteId);
			// This layout has only a title view, so no date, thumbnail or content rows are filled
			// in.
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.title_note_widget);
			views.setTextViewText(R.id.tnw_title_text_view, tableNote.getTitle());
			Intent notesIntent = new Intent(context, NoteEditorActivity.class);
			notesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notesIntent.putExtra("kni", tableNote.getNote_id());
			notesIntent.putExtra("kci", tableNote.getCategory_id());
			// Using appWidgetId as the request code keeps each widget's tap target distinct, and
			// FLAG_UPDATE_CURRENT refreshes its note and category extras.
			PendingIntent pi = PendingIntent.getActivity(context, appWidgetId, notesIntent, PendingIntent
				.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.tnw_main_layout, pi);
			// Instruct the widget manager to update the widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// There may be multiple widgets active, so update all of them
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// When the user deletes the widget, delete the cached note id associated with it.
		for (int appWidgetId : appWidgetIds) {
			// Removing the entry stops a deleted widget's note id from lingering in CacheData.
			CacheData.deleteKey(context, "appwidget_" + appWidgetId);
		}
	}
	
	@Override
	public void onEnabled(Context context) {
	}
	
	@Override
	public void onDisabled(Context context) {
	}
	
}
