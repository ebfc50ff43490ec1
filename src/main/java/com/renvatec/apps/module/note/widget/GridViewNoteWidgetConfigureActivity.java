/*
 * Configuration screen for the grid widget. It reuses the note picker that
 * NoteWidgetConfigureActivity starts in onCreate and changes only the step taken once a note is
 * chosen: the grid provider then draws the widget.
 */
package com.renvatec.apps.module.note.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.note.NoteModule;
import com.renvatec.apps.module.note.model.NoteModel;

public class GridViewNoteWidgetConfigureActivity extends NoteWidgetConfigureActivity implements OnReceiverListener {
	
	@Override
	public void onReceiver(String modName, BaseModel baseModel) {
		// Callbacks that carry any other model type are ignored, so the activity stays open until
		// a note arrives.
		if (baseModel instanceof NoteModel) {
			NoteModule noteModule = (NoteModule) ModMgr.getInstance().getModule(NoteModule.class);
			// The activity unregisters before finishing so that no further module results reach
			// it.
			noteModule.removeReceiverListener(this);
			NoteModel noteModel = (NoteModel) baseModel;
			Debug.d(GridViewNoteWidgetConfigureActivity.class.getName(), "mAppWidgetId = " + mAppWidgetId);
			// The key format must match the one GridViewNoteWidget reads, or the widget will find
			// no note.
			CacheData.addKey(this, "appwidget_" + mAppWidgetId, String.valueOf(noteModel.getNoteId()));
			// It is the responsibility of the configuration activity to update
			// the app widget
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			// The grid provider is called so that the first drawing uses the same layout as later
			// onUpdate calls.
			GridViewNoteWidget.updateAppWidget(this, appWidgetManager, mAppWidgetId);
			// Make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			// RESULT_OK with the same id confirms the placement; without it, the RESULT_CANCELED
			// set in onCreate makes the host drop the widget.
			setResult(RESULT_OK, resultValue);
			finish();
		}
	}
}
