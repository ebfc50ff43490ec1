/*
 * Turns epoch milliseconds into display text. Times that fall in today or tomorrow get relative
 * English phrasing, and all other times get an absolute date string.
 */
package com.renvatec.apps.framework.utility;

import com.ocpsoft.pretty.time.PrettyTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtil {
	//lấy long theo thời gian
	public static String convertLongTimeToString(long longTime){
		Date date = new Date();
		// This is the time since local midnight, so startDate is today's midnight and endTime is
		// 48 hours later; a time from yesterday falls outside and gets the absolute format.
		long delta=(date.getHours()*60*60 + date.getMinutes()*60 + date.getSeconds())*1000;
		long startDate = System.currentTimeMillis()-delta; 
		long endTime = startDate + (2*24*60*60*1000);
		String s="";
		if (longTime > startDate && longTime < endTime) {
			s = new PrettyTime(Locale.ENGLISH).format(new Date(longTime));
		} else {
			s = convertLongTimeToStringDate(longTime);
		}
		return s;
	}
	//chuyen long->string
	 public static String convertLongTimeToStringDate(long longTime) {
	        SimpleDateFormat format = new SimpleDateFormat(
	                "EEE, HH:mm, MMM d, yyyy");
	        Date date = new Date(longTime);
	        return format.format(date);
	    }
	 
}
