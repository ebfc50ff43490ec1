/*
 * Seeds default cache keys on first run, then acts on the request code of a SettingModel. Code 0
 * attaches a MenuView to the model's container, and the show-setting, drive and memory codes open
 * SettingActivity. Codes 2 and 3 start a password or pattern lock module. Lock results come back
 * through onReceiver, which records saved flags and then either finishes the activity for a start
 * lock or puts the status on the stored SettingModel and broadcasts it with uniqueCast. The
 * settingModel and isAppLock fields carry state from a request to its answer, so onCreate with a
 * SettingModel must run before any result arrives.
 */
package com.renvatec.apps.module.setting;

import android.app.Activity;
import android.content.Intent;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.module.ModMgr;
import com.renvatec.apps.framework.module.base.BaseMod;
import com.renvatec.apps.framework.utility.CacheData;
import com.renvatec.apps.module.patternlock.PatternLockModule;
import com.renvatec.apps.module.patternlock.model.PatternLockModel;
import com.renvatec.apps.module.profile.ProfileModule;
import com.renvatec.apps.module.profile.model.ProfileModel;
import com.renvatec.apps.module.setting.activity.SettingActivity;
import com.renvatec.apps.module.setting.model.SettingModel;
import com.renvatec.apps.module.setting.view.MenuView;

public class SettingModule extends BaseMod {
	/**
	 * Built once and reused, so repeated code 0 requests re-add the same view instead of inflating
	 * a new one.
	 */
	private MenuView menuView;
	private SettingModel settingModel;
	/**
	 * True from a code 2 request until its answer. onReceiver uses it to choose between closing
	 * the activity and reporting a setting status.
	 */
	private boolean isAppLock = false;

	public SettingModule(String name) {
		super(name);
	}

	@Override
	protected void onCreate(BaseModel baseModel) {
		if (baseModel.getActivity() != null) {
			// A missing or empty "init" marks a first start. The defaults below are written only
			// then, so later user changes to notification and popup survive restarts.
			String isInit = CacheData.getValuesByKey(baseModel.getActivity(), "init");
			if (isInit == null || isInit.isEmpty()) {
				// first start: write default settings
				CacheData.addKey(baseModel.getActivity(), "init", "ex");
				
				CacheData.addKey(baseModel.getActivity(), "notification", "on");
				CacheData.addKey(baseModel.getActivity(), "popup", "on");
			} 
		}
		
		
		if (baseModel instanceof SettingModel) {
			// Kept because onReceiver reads its activity and reuses it to report statuses.
			settingModel = (SettingModel) baseModel;
			switch (settingModel.getRequestCode()) {
				case 0:
					if (menuView == null) {
						menuView = new MenuView(settingModel.getActivity());
					}
					menuView.addParent(settingModel.getContainerLayout());
					break;

				case SettingModel.REQUEST_SHOW_SETTING:
				case SettingModel.REQUEST_EXPORT_GOOGLE_DRIVER:
				case SettingModel.REQUEST_IMPORT_GOOGLE_DRIVER:
				case SettingModel.REQUEST_EXPORT_MEMORY:
				case SettingModel.REQUEST_IMPORT_MEMORY:
					// All five codes open the same screen; the code travels as the "requestCode"
					// extra for SettingActivity to read.
					Intent intent = new Intent(settingModel.getActivity(), SettingActivity.class);
					intent.putExtra("requestCode", settingModel.getRequestCode());
					settingModel.getActivity().startActivity(intent);
					break;

				case 2:
					// Set before the lock starts so that its answer is handled as a start lock.
					isAppLock = true;
					// Starts a lock only when key_bootup_pattern is "on".
					showScreenLock(baseModel.getActivity());
					break;

				case 3:
					// Cleared so that this lock's answer goes back as a setting status.
					isAppLock = false;
					showSelectedScreenLock(settingModel.getActivity());
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {

	}

	@Override
	public void onReceiver(String name, BaseModel baseModel) {
		if (baseModel instanceof ProfileModel) {
			ProfileModel model = (ProfileModel) baseModel;
			// A successful login records saved_pwd "on", whether or not this is a start lock.
			if (model.getStatus() == ProfileModel.STATUS_SUCCESS) {
				// saved
				CacheData.addKey(settingModel.getActivity(), "saved_pwd", "on");
			}
			if (isAppLock) {
				if (model.getStatus() == ProfileModel.STATUS_FAIL) {
					// A failed login during the start lock closes the activity.
					settingModel.getActivity().finish();
				}
				// The start lock has answered; later password screens answer the settings.
				isAppLock = false;
			} else {
				// Copies the lock's status onto the stored SettingModel and broadcasts it.
				settingModel.setStatus(model.getStatus());
				SettingModule.this.uniqueCast(settingModel);
			} 
			
			
		} else if (baseModel instanceof PatternLockModel) {
			PatternLockModel model = (PatternLockModel) baseModel;
			// Status 0 records saved_pattern "on"; status 1 during a start lock closes the
			// activity.
			if (model.getStatus() == 0) {
				CacheData.addKey(settingModel.getActivity(), "saved_pattern", "on");
			}
			if (isAppLock) {
				if (model.getStatus() == 1) {
					settingModel.getActivity().finish();
				}
			} else {
				settingModel.setStatus(model.getStatus());
				SettingModule.this.uniqueCast(settingModel);
			}
		}	
	}
	
	private void showScreenLock(Activity activity) { 
		String isPattern = CacheData.getValuesByKey(activity, "key_bootup_pattern");
		if (isPattern == null || !isPattern.equals("on")) return;
		showSelectedScreenLock(activity);
	}
	
	private void showSelectedScreenLock(Activity activity) { 
		// Only the exact value "pwd" picks the password screen. A missing key or any other value
		// falls to the pattern lock with request code 2.
		String selectedSecurity = CacheData.getValuesByKey(activity, "KEY_SELECTED_SECURITY"); 
		if (selectedSecurity != null && selectedSecurity.equals("pwd")) {
			ProfileModel profileModel = new ProfileModel(activity, null);
			profileModel.setRequestCode(ProfileModel.REQUEST_LOGIN);
			ModMgr.getInstance().startModule(SettingModule.this, ProfileModule.class, profileModel);
		} else {
			PatternLockModel patternLockModel = new PatternLockModel(activity, null);
			patternLockModel.setRequestCode(2);
			ModMgr.getInstance().startModule(SettingModule.this, PatternLockModule.class, patternLockModel);
		}
	}
}
