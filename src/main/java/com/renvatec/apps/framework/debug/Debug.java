package com.renvatec.apps.framework.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Log wrapper over android.util.Log. Nothing is logged until establishBuild has found the app
 * debuggable, so release builds stay silent.
 */
public class Debug {

	private static boolean isDebug = false;

	/**
	 * Turns logging on when the app is built debuggable, off otherwise.
	 */
	public static void establishBuild(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		isDebug = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void d(String tag, String msg) {
		if (isDebug)
			Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (isDebug)
			Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, String.valueOf(msg));
	}

	public static void printStackTrace(Throwable e) {
		if (isDebug && e != null)
			Log.e(Debug.class.getName(), Log.getStackTraceString(e));
	}
}
