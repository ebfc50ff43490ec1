/*
 * Configuration screen for the title-only widget. It reuses the note picker that
 * NoteWidgetConfigureActivity starts in onCreate. When a note is chosen, it stores the note id for
 * this widget and has TitleViewNoteWidget draw it.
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

public class TitleNoteWidgetConfigureActivity extends NoteWidgetConfigureActivity implements OnReceiverListener {
	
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
			Debug.d(TitleNoteWidgetConfigureActivity.class.getName(), "mAppWidgetId = " + mAppWidgetId);
			// The key format must match the one TitleViewNoteWidget reads and deletes.
			CacheData.addKey(this, "appwidget_" + mAppWidgetId, String.valueOf(noteModel.getNoteId()));
			// It is the responsibility of the configuration activity to update
			// the app widget
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			// The title provider is called so that the first drawing matches its later onUpdate
			// calls.
			TitleViewNoteWidget.updateAppWidget(this, appWidgetManager, mAppWidgetId);
			// Make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			// RESULT_OK confirms the placement; otherwise the RESULT_CANCELED from onCreate makes
			// the host drop the widget.
			setResult(RESULT_OK, resultValue);
			finish();
		}
	}
}
