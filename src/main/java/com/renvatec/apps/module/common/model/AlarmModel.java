/*
 * Holds the settings for one scheduled alarm, which CommonAlarmManager turns into a PendingIntent
 * and registers with AlarmManager. The Intent is built up through setAction and putExtra.
 * requestCode picks whether it is sent as a broadcast, a service start or an activity start.
 * idAlarm serves as the PendingIntent request code and alarmTime as the wall-clock trigger time.
 */
package com.renvatec.apps.module.common.model;

import android.content.Context;
import android.content.Intent;

import com.renvatec.apps.framework.data.model.BaseModel;

public class AlarmModel extends BaseModel {

	/**
	 * The ACTION_ values are meant for requestCode; a requestCode matching none of them leaves the
	 * PendingIntent null in CommonAlarmManager.
	 */
	public static final int ACTION_SEND_BROADCAST = 1;

	public static final int ACTION_START_SERVICE = 2;

	public static final int ACTION_START_ACTIVITY = 3;

	public static final int STATUS_INVOKE = 0;

	public static final int STATUS_CANCEL = 1;

	private int requestCode;

	private Intent intent;

	private Context context;

	private long alarmTime;
	
	/**
	 * Passed as the PendingIntent request code, so alarms with equal intents but different ids are
	 * kept apart by the system.
	 */
	private int idAlarm = 0;
	
	private int status = STATUS_INVOKE;

	public AlarmModel(Context context)
	{
		super(null, null);
		this.context = context;
		intent = new Intent();
	}

	public void setAction(String action)
	{
		intent.setAction(action);
	}

	public void putExtra(String name, int value)
	{
		intent.putExtra(name, value);
	}

	public void putExtra(String name, long value)
	{
		intent.putExtra(name, value);
	}

	public void putExtra(String name, String value)
	{
		intent.putExtra(name, value);
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}
	
	public Intent getIntent() {
		return intent;
	}

	/**
	 * Replaces the intent built so far, so any action or extras set earlier are dropped; later
	 * putExtra calls write to the new one.
	 */
	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public long getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(long alarmTime) {
		this.alarmTime = alarmTime;
	}

	public Context getContext() {
		return context;
	}

	public int getIdAlarm() {
		return idAlarm;
	}

	public void setIdAlarm(int idAlarm) {
		this.idAlarm = idAlarm;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
