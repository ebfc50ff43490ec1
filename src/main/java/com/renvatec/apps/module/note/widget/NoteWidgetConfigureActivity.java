package com.renvatec.apps.module.note.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.framework.listener.OnReceiverListener;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.theme.ThemeUtil;
import com.renvatec.apps.framework.ui.activity.BaseAppCompatActivity;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.note.NoteModule;
import com.renvatec.apps.module.note.model.NoteModel;
import com.renvatec.apps.note.R;

/**
 * Lets the user pick a note for a newly placed widget and stores the choice. Subclasses only
 * change which provider redraws.
 */
public class NoteWidgetConfigureActivity extends BaseAppCompatActivity implements OnReceiverListener {
	
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	@Override
	public void onCreate(Bundle icicle) {
		// The theme must be set before super.onCreate for it to apply.
		int currentTheme = ThemeUtil.getCurrentTheme(this);
		// Theme 0 is the dark theme
		if (currentTheme == ThemeUtil.THEME_DARK) {
			setTheme(R.style.AppThemeDark);
		}
		super.onCreate(icicle);
		// Set the result to CANCELED. This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		setResult(RESULT_CANCELED);
		
		setContentView(R.layout.note_widget_configure);
		// Find the widget id from the intent.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// If they gave us an intent without the widget id, just bail.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// RESULT_CANCELED is already set, so the host removes the widget.
			finish();
		} else {
			NoteModel noteModel = new NoteModel(this, (ViewGroup) findViewById(R.id.nwc_main_layout));
			// Marks the selection as made for a widget. The picked note comes back through
			// onReceiver.
			noteModel.setRequestCode(NoteModel.REQUEST_SHOW_NOTE_LIST);
			noteModel.setInvokedByWidget(true);
			ModMgr.getInstance().startModule(this, NoteModule.class, noteModel);
			getSupportActionBar().setElevation(0);
		}
	}
	
	@Override
	public void onReceiver(String modName, BaseModel baseModel) {
		if (baseModel instanceof NoteModel) {
			NoteModule noteModule = (NoteModule) ModMgr.getInstance().getModule(NoteModule.class);
			// Unregister first so a later selection cannot write again after this activity has
			// finished.
			noteModule.removeReceiverListener(this);
			NoteModel noteModel = (NoteModel) baseModel;
			Debug.d(NoteWidgetConfigureActivity.class.getName(), "mAppWidgetId = " + mAppWidgetId);
			// Stored before the redraw, because updateAppWidget reads the note id back from this
			// key.
			CacheData.addKey(this, "appwidget_" + mAppWidgetId, String.valueOf(noteModel.getNoteId()));
			// It is the responsibility of the configuration activity to update
			// the app widget
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			NoteWidget.updateAppWidget(this, appWidgetManager, mAppWidgetId);
			// Make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			// The host keeps the widget only with RESULT_OK and the same widget id.
			setResult(RESULT_OK, resultValue);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		ModMgr.getInstance().removeReceiverListener(this);
		super.onDestroy();
	}
}
