package com.renvatec.apps.module.contact.model;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvatec.apps.framework.data.model.BaseModel;

public class ContactModel extends BaseModel {
	/**
	 * Request code handled by ContactModule: 0 shows the contact list, 1 hides it, 2 changes its
	 * theme.
	 */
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
