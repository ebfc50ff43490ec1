/*
 * Supplies the rows of a collection widget. Each row is one note from Utility.getNoteList, drawn
 * with the normal note layout. The list is loaded in onCreate and reloaded in onDataSetChanged.
 * getCount and getViewAt index into that list, and onDestroy releases it.
 */
package com.renvatec.apps.module.note.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.annotation.RequiresApi;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.renvatec.apps.module.note.database.TableNote;
import com.renvatec.apps.module.note.define.Utility;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = 11)
public class ListNoteRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	/**
	 * The notes shown as rows, by position; each refresh replaces the whole list.
	 */
	private List<TableNote> datalist = new ArrayList<>();
	private Application     app;
	private int appWidgetId;
	
	public ListNoteRemoteViewsFactory(Application app, Intent intent) {
		this.app = app;
		// Falls back to 0 when the intent has no widget id. The id is passed to each row for
		// asynchronous thumbnail loading.
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
	}
	
	@Override
	public void onCreate() {
		datalist = Utility.getNoteList();
	}
	
	@Override
	public void onDataSetChanged() {
		// Runs after the host is told the data changed; the list is fetched again rather than
		// patched.
		datalist = Utility.getNoteList();
	}
	
	@Override
	public void onDestroy() {
		app = null;
		appWidgetId = 0;
		if (datalist != null) {
			datalist.clear();
		}
		datalist = null;
	}
	
	@Override
	public int getCount() {
		return datalist.size();
	}
	
	@Override
	public RemoteViews getViewAt(int position) {
		TableNote tableNote = datalist.get(position);
		// true makes the row carry a fill-in intent with the note and category ids, which is
		// merged with the template's PendingIntent on tap.
		RemoteViews row = NoteWidget.getNoteAppWidget(app.getApplicationContext(), NoteWidget.ID_LAYOUT_NORMAL, tableNote, appWidgetId, true);
		return row;
	}
	
	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the host use its default loading view.
		return null;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are plain positions, and hasStableIds returns false, so the host does not rely on
		// ids surviving a reload.
		return position;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
}
