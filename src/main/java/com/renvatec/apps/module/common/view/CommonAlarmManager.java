/*
 * Schedules and cancels the alarms described by AlarmModel through the system AlarmManager. Both
 * methods wrap the model's intent in a PendingIntent of the kind selected by its request code,
 * keyed by the model's alarm id. A cancel only matches an alarm built from the same id and an
 * equal intent.
 */
package com.renvatec.apps.module.common.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.module.common.model.AlarmModel;

public class CommonAlarmManager {
	
	private Context context;
	
	public CommonAlarmManager(Context context) {
		this.context = context;
	}
	
	/**
	 * The model must have its request code, alarm id, intent and trigger time set before this is
	 * called.
	 */
	public void invokeAlarm(AlarmModel model)
	{
		PendingIntent pi = null;
		switch(model.getRequestCode())
		{
			case AlarmModel.ACTION_SEND_BROADCAST:
				// FLAG_CANCEL_CURRENT drops any existing PendingIntent with the same id and
				// intent, so scheduling again replaces the earlier alarm rather than adding a
				// second one.
				pi = PendingIntent.getBroadcast(context.getApplicationContext(), model.getIdAlarm(), model.getIntent(),
						PendingIntent.FLAG_CANCEL_CURRENT);
				break;
			case AlarmModel.ACTION_START_SERVICE:
				pi = PendingIntent.getService(context.getApplicationContext(), model.getIdAlarm(), model.getIntent(),
						PendingIntent.FLAG_CANCEL_CURRENT);
				break;
			case AlarmModel.ACTION_START_ACTIVITY:
				pi = PendingIntent.getActivity(context.getApplicationContext(), model.getIdAlarm(), model.getIntent(),
						PendingIntent.FLAG_CANCEL_CURRENT);
				break;
		}
		Debug.d(CommonAlarmManager.class.getName(), "invokeAlarm = " + model.getRequestCode());
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP treats the time as wall-clock milliseconds since the epoch and wakes the
		// device when it fires.
		am.set(AlarmManager.RTC_WAKEUP, model.getAlarmTime(), pi);
	}
	
	/**
	 * Rebuilds the PendingIntent the same way as invokeAlarm so that AlarmManager can match it
	 * against the scheduled one.
	 */
	public void cancelAlarm(AlarmModel model)
	{
		PendingIntent pi = null;
		switch(model.getRequestCode())
		{
			case AlarmModel.ACTION_SEND_BROADCAST:
				pi = PendingIntent.getBroadcast(context.getApplicationContext(), model.getIdAlarm(), model.getIntent(),
						PendingIntent.FLAG_CANCEL_CURRENT);
				break;
			case AlarmModel.ACTION_START_SERVICE:
				pi = PendingIntent.getService(context.getApplicationContext(), model.getIdAlarm(), model.getIntent(),
						PendingIntent.FLAG_CANCEL_CURRENT);
				break;
			case AlarmModel.ACTION_START_ACTIVITY:
				pi = PendingIntent.getActivity(context.getApplicationContext(), model.getIdAlarm(), model.getIntent(),
						PendingIntent.FLAG_CANCEL_CURRENT);
				break;
		}
		Debug.d(CommonAlarmManager.class.getName(), "invokeAlarm = " + model.getRequestCode());
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// AlarmManager removes alarms whose intent matches pi, which requires the same id and an
		// equal action, data and component.
		am.cancel(pi);
	}
	
}
