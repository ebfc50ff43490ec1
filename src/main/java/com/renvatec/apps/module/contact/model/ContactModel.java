package com.renvatec.apps.module.contact.model;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvatec.apps.framework.data.model.BaseModel;

public class ContactModel extends BaseModel {
	/**
	 * Request codes handled by ContactModule.
	 */
	public static final int REQUEST_SHOW = 0;
	public static final int REQUEST_HIDE = 1;
	public static final int REQUEST_CHANGE_THEME = 2;

	private int requestCode;
	/**
	 * The picked contact as JSON with "name", "phone" and "thumbnail".
	 */
	private String data;
	/**
	 * When false, picking a contact shows the locked-feature dialog instead of sending it.
	 */
	private boolean isRemoveAds;

	public ContactModel(Activity activity, ViewGroup containerLayout) {
		super(activity, containerLayout);
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public boolean isRemoveAds() {
		return isRemoveAds;
	}

	public void setRemoveAds(boolean isRemoveAds) {
		this.isRemoveAds = isRemoveAds;
	}
}
