/*
 * Holds the data for one notification as plain fields that its setters store without any checks.
 * It is built from a Context alone: BaseModel receives null for both activity and container
 * layout, so code handling this model must take the context from getContext instead.
 */
package com.renvatec.apps.module.common.model;

import android.content.Context;

import com.renvatec.apps.framework.data.model.BaseModel;

import java.util.HashMap;

/**
 * Describes one notification. requestCode picks how its click intent is fired, with the same
 * values as AlarmModel.ACTION_*, and id is both the notification id and the PendingIntent request
 * code.
 */
public class NotificationModel extends BaseModel {

	private Context context;

	/**
	 * Like the other int fields, this stays 0 until its setter runs, and the String fields stay
	 * null.
	 */
	private int requestCode;

	private int id;

	private String title;

	private String pickerTitle;

	private String message;

	private int resId;

	private String action;

	private HashMap<String, String> extraObject;

	public NotificationModel(Context context)
	{
		super(null, null);
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPickerTitle() {
		return pickerTitle;
	}

	public void setPickerTitle(String pickerTitle) {
		this.pickerTitle = pickerTitle;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Returns the very map passed to setExtraObject, not a copy, so later changes by either side
	 * are shared; null until set.
	 */
	public HashMap<String, String> getExtraObject() {
		return extraObject;
	}

	public void setExtraObject(HashMap<String, String> extraObject) {
		this.extraObject = extraObject;
	}
}
