/*
 * Shows a status-bar notification built from a NotificationModel. Tapping it fires an intent
 * carrying the model's action and string extras. The intent is sent as a broadcast, a service
 * start or an activity start, using the AlarmModel ACTION_ codes. The model id serves both as the
 * PendingIntent request code and as the notification id.
 */
package com.renvatec.apps.module.common.view;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.renvatec.apps.module.common.model.AlarmModel;
import com.renvatec.apps.module.common.model.NotificationModel;

import java.util.HashMap;
import java.util.Iterator;

public class CommonNotification {

	public static void displayNotificationOne(Context context, NotificationModel notificationModel)
	{
		NotificationManager myNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(notificationModel.getTitle());
		mBuilder.setContentText(notificationModel.getMessage());
		mBuilder.setTicker(notificationModel.getPickerTitle());
		mBuilder.setSmallIcon(notificationModel.getResId());
		// The model's action becomes the action of the intent fired on tap; no component is set.
		Intent clickIntent = new Intent(notificationModel.getAction());
		HashMap<String, String> extras = notificationModel.getExtraObject();
		// Each extra is copied as a String; a null map adds none.
		if(extras!=null)
		{
			Iterator<String> iter = extras.keySet().iterator();
			while(iter.hasNext())
			{
				String key = iter.next();
				String value = extras.get(key);
				clickIntent.putExtra(key, value);
			}
		}
		PendingIntent pendingIntent = null;
		// 1 = broadcast, 2 = service, 3 = activity
		switch(notificationModel.getRequestCode())
		{
			case AlarmModel.ACTION_SEND_BROADCAST:
				// FLAG_ONE_SHOT lets the PendingIntent be sent only once, so a second tap delivers
				// nothing.
				pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), notificationModel.getId(), clickIntent,
						PendingIntent.FLAG_ONE_SHOT);
				break;
			case AlarmModel.ACTION_START_SERVICE:
				pendingIntent = PendingIntent.getService(context.getApplicationContext(), notificationModel.getId(), clickIntent,
						PendingIntent.FLAG_ONE_SHOT);
				break;
			case AlarmModel.ACTION_START_ACTIVITY:
				pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), notificationModel.getId(), clickIntent,
						PendingIntent.FLAG_ONE_SHOT);
				break;
		}
		// If the request code matches no case, pendingIntent stays null and tapping does nothing.
		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setAutoCancel(true);
		
		// Posting with an id already shown replaces that notification instead of adding a new one.
		myNotificationManager.notify(notificationModel.getId(), mBuilder.build());
	}
}
