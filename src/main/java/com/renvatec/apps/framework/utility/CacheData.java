/*
 * Stores and reads string, int and long values in one private SharedPreferences file, so every
 * method here shares the same key space. Each read must use the getter that matches the type last
 * written under that key. Writes go through an editor and commit synchronously. appendKey and
 * getValues treat a string value as a list joined by semicolons, while addKey and getValuesByKey
 * see the whole joined string.
 */
package com.renvatec.apps.framework.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

//save key-value in sharedpreference
public class CacheData {
	/**
	 * Name of the single preferences file that every method opens, so keys from all callers live
	 * in one namespace.
	 */
	private static final String KEY_MAIN = "wrap.apps.framework";
	private static final String SEPERATE_STRING=";"; 
	
	//add cache data for a "key"
	public static void addKey(Context context,String key,String value)
	{
		SharedPreferences settings = null;
		Editor editor = null;
		settings = context.getSharedPreferences(KEY_MAIN, Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.putString(key, value);
		// commit writes before returning, so a read made right after this call sees the new value.
		editor.commit();	
	}
	
	//add int type
		public static void addKey(Context context,String key, int value) {
			SharedPreferences settings = null;
			Editor editor = null;
			settings = context.getSharedPreferences(KEY_MAIN, Context.MODE_PRIVATE);
			editor = settings.edit();
			editor.putInt(key, value);
			editor.commit();
		}
		
		//add long type
		public static void addKey(Context context,String key, long value) {
			SharedPreferences settings = null;
			Editor editor = null;
			settings = context.getSharedPreferences(KEY_MAIN, Context.MODE_PRIVATE);
			editor = settings.edit();
			editor.putLong(key, value);
			editor.commit();
		}

		//get value with int type
		public static int getValuesIntByKey(Context context,String key) {
			SharedPreferences settings = null;
			settings = context.getSharedPreferences(KEY_MAIN, Context.MODE_PRIVATE);
			// A missing key reads as 0, which cannot be told apart from a stored 0.
			return settings.getInt(key, 0);
		}
		
		//get value with long type
		public static long getValuesLongByKey(Context context,String key) {
			SharedPreferences settings = null;
			settings = context.getSharedPreferences(KEY_MAIN, Context.MODE_PRIVATE);
			// A missing key reads as 0L.
			return settings.getLong(key, 0);
		}
		
		
	//add cache data to the current value of "key"
	public static void appendKey(Context context,String key,String value)
	{
		SharedPreferences settings = null;
		settings = context.getSharedPreferences(KEY_MAIN, Context.MODE_PRIVATE);
		String oldValue = settings.getString(key, "");
		// The separator is added only when something is already stored: appending "b" to an empty
		// key gives "b", and then appending "c" gives "b;c".
		if(oldValue.length()>0)
			oldValue = oldValue + SEPERATE_STRING;
		oldValue = oldValue + value;
		addKey(context, key, oldValue);
	}
	
	//get all list values
	public static String[] getValues(Context context,String key)
	{
		SharedPreferences settings = null;
		settings = context.getSharedPreferences(KEY_MAIN, Context.MODE_PRIVATE);
		String oldValue = settings.getString(key, "");
		if(oldValue.length()==0)
			return new String[0];
		// split drops trailing empty pieces, and a value that itself holds a semicolon comes back
		// as several entries; for example, a stored "b;c;" yields ["b", "c"].
		return oldValue.split(SEPERATE_STRING);
	}
	
	//get value string type
	public static String getValuesByKey(Context context,String key) {
		SharedPreferences settings = null;
		settings = context.getSharedPreferences(KEY_MAIN, Context.MODE_PRIVATE);
		// A missing key returns an empty string, the same as getValues treats as no entries.
		return settings.getString(key, "");
	}
	
	//delete by key
	public static void deleteKey(Context context,String key)
	{
		SharedPreferences settings = null;
		Editor editor = null;
		settings = context.getSharedPreferences(KEY_MAIN, Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.remove(key);
		editor.commit();
	}
}
