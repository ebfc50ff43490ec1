package com.renvatec.apps.module.common.model;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvatec.apps.framework.data.model.BaseModel;

import java.util.HashMap;

/**
 * Describes one launcher shortcut: its name, icon resource, the activity it opens and the extras
 * passed to that activity. Extra values must be Strings.
 */
public class ShortcutModel extends BaseModel {

	private String title;

	private int resId;

	private Class<?> openedActivity;

	private HashMap<String, Object> extraData;

	public ShortcutModel(Activity activity, ViewGroup containerLayout)
	{
		super(activity, containerLayout);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public Class<?> getOpenedActivity() {
		return openedActivity;
	}

	public void setOpenedActivity(Class<?> openedActivity) {
		this.openedActivity = openedActivity;
	}

	public HashMap<String, Object> getExtraData() {
		return extraData;
	}

	public void setExtraData(HashMap<String, Object> extraData) {
		this.extraData = extraData;
	}
}
