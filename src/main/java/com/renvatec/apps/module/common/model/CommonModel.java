/*
 * Passes one of the REQUEST_ codes, with the activity and container view handed to BaseModel, to
 * whatever handles common application requests.
 */
package com.renvatec.apps.module.common.model;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvatec.apps.framework.data.model.BaseModel;

public class CommonModel extends BaseModel {

	public static final int REQUEST_SHOW_APPLICATION_LIST = 1;

	public static final int REQUEST_SHARE_APPLICATION = 2;

	public static final int REQUEST_SHOW_QUICK_NOTE = 3;

	public static final int REQUEST_HIDE_QUICK_NOTE = 4;
	
	public static final int REQUEST_APP_ON_GOOGLE_PLAY = 5;
	
	public static final int REQUEST_FANPAGE = 6;
	
	public static final int REQUEST_RATING = 7;
	
	public static final int REQUEST_WEBSITE = 8;
	
	/**
	 * Defaults to 0, which matches none of the REQUEST_ constants until setRequestCode is called.
	 */
	private int requestCode;
	
	public CommonModel(Activity activity, ViewGroup containerLayout) {
		super(activity, containerLayout);
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

}
