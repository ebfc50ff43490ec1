/*
 * Carries the result of the reminder dialog in DefaultDateTimePicker: the chosen time, the sound
 * type index (0 to 2), the weekly repeat flag and the selected weekdays. A time of 0 is sent when
 * the user clears the reminder.
 */
package com.renvatec.apps.module.common.model;

import android.app.Activity;

import com.renvatec.apps.framework.data.model.BaseModel;

public class CalendarModel extends BaseModel {

	public static final String SEPARATE_DAY = ",";
	
	private long timeInMillis;

	private int ringTone = 0;

	/**
	 * Comma-separated weekday indexes from 0 (Sunday) to 6, in ascending order, e.g. "1,3" for
	 * Monday and Wednesday; empty means no day.
	 */
	private String dayList = "";

	private boolean isRepeatWeekly = false;

	public CalendarModel(Activity activity)
	{
		super(activity, null);
	}

	public long getTimeInMillis() {
		return timeInMillis;
	}

	public void setTimeInMillis(long timeInMillis) {
		this.timeInMillis = timeInMillis;
	}

	public int getRingTone() {
		return ringTone;
	}

	public void setRingTone(int ringTone) {
		this.ringTone = ringTone;
	}

	public String getDayList() {
		return dayList;
	}

	public void setDayList(String dayList) {
		this.dayList = dayList;
	}

	public boolean isRepeatWeekly() {
		return isRepeatWeekly;
	}

	public void setRepeatWeekly(boolean isRepeatWeekly) {
		this.isRepeatWeekly = isRepeatWeekly;
	}
	
}
