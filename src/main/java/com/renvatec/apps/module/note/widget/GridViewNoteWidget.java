/*
 * Draws home-screen widgets that each show one chosen note in the grid layout. Each widget's note
 * id is kept in CacheData under "appwidget_" plus the widget id.
 * GridViewNoteWidgetConfigureActivity writes that entry, onDeleted removes it, and onUpdate reads
 * it back for every instance. The note is loaded from TableNote and drawn by
 * NoteWidget.getNoteAppWidget.
 */
package com.renvatec.apps.module.note.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.framework.utility.CheckValidate;
import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.note.R;

public class GridViewNoteWidget extends AppWidgetProvider {
	
	protected static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		CharSequence value = CacheData.getValuesByKey(context, "appwidget_" + appWidgetId);
		// A null or empty value means no note has been picked for this widget yet, so nothing is
		// drawn and the widget keeps whatever it showed before.
		if(value != null && !CheckValidate.isEmpty(value.toString())){
			int note_id = Integer.valueOf(value.toString());
			TableNote tableNote = TableNote.find(note_id);
			// A locked note is not drawn; the user only sees a short toast and the widget's views
			// are left unchanged.
			if(tableNote.getLocked() == TableNote.STATUS_LOCK){
				Toast.makeText(context, R.string.note_error_select_locked_note, Toast.LENGTH_SHORT).show();
			}else{
				// The grid layout is chosen here, and false makes a tap open the editor through a
				// PendingIntent instead of a list fill-in intent.
				RemoteViews views = NoteWidget.getNoteAppWidget(context, NoteWidget.ID_LAYOUT_GRIDVIEW, tableNote, appWidgetId, false);
				// Instruct the widget manager to update the widget
				appWidgetManager.updateAppWidget(appWidgetId, views);
			}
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
