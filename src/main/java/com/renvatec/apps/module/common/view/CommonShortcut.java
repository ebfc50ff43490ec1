/*
 * Asks the launcher to add a home-screen shortcut by broadcasting the INSTALL_SHORTCUT intent. The
 * model provides the label, the icon resource, the activity that sends the broadcast, the activity
 * to open and optional string extras. The launch intent built here is nested inside the broadcast
 * intent.
 */
package com.renvatec.apps.module.common.view;

import android.content.Intent;
import android.os.Parcelable;

import com.renvatec.apps.framework.debug.Debug;
import com.renvatec.apps.module.common.model.ShortcutModel;

import java.util.Iterator;

public class CommonShortcut {

	public static void createShortCut(ShortcutModel shortcutModel)
	{
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// Khong cho duplicate
		shortcutintent.putExtra("duplicate", false);
		// Ten cua Shortcut
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutModel.getTitle());

		// Icon cua Shortcut
		Parcelable icon = Intent.ShortcutIconResource.fromContext(shortcutModel.getActivity(), shortcutModel.getResId());
		// The icon is passed as a resource reference resolved in the model activity's package, not
		// as a bitmap.
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// Khi shortcut duoc nhan thi chuyen den Activity nao?
		Intent pendingIntent = new Intent(shortcutModel.getActivity(), shortcutModel.getOpenedActivity());
		// The launch intent reuses the INSTALL_SHORTCUT action string, so the opened activity
		// receives that action.
		pendingIntent.setAction(shortcutintent.getAction());
		// NEW_TASK is set first and CLEAR_TOP added after it; setFlags would wipe any flags set
		// before it.
		pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pendingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(shortcutModel.getExtraData()!=null)
		{
			Iterator<String> it = shortcutModel.getExtraData().keySet().iterator();
			while(it.hasNext())
			{
				String name = it.next();
				// Each value is cast to String, so a non-String value in the map throws
				// ClassCastException.
				String value = (String) shortcutModel.getExtraData().get(name);
				Debug.d(CommonShortcut.class.getName(), "name = " + name + "; value = " + value);
				pendingIntent.putExtra(name, value);
			}	
		}
		// The launch intent is nested as an extra; the launcher stores it and fires it when the
		// shortcut is tapped.
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, pendingIntent);
		// Gui di cai shortcutintent vua khoi tao duoc
		shortcutModel.getActivity().sendBroadcast(shortcutintent);
	}
	
}
