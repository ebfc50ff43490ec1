package com.renvatec.apps.framework.utility;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utility {

	// Fixed key of the app, signs the values sent to the server
	private static final String SECURITY_KEY = "renvatec.apps.note";

	private static final String[] CAPACITY_UNITS = new String[] { "B", "KB", "MB", "GB", "TB" };

	/**
	 * Version name of the app, "" if it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * HMAC-SHA256 of value with the app key, as lower-case hex. null is taken as "".
	 */
	public static String getSecurity(Context context, String value) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(SECURITY_KEY.getBytes("UTF-8"), "HmacSHA256"));
			return toHex(mac.doFinal((value == null ? "" : value).getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * MD5 of value as lower-case hex.
	 */
	public static String md5(String value) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return toHex(digest.digest(value.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Size in bytes as readable text, e.g. 1536 gives "1.5 KB".
	 */
	public static String formatCapacity(long size) {
		if (size <= 0)
			return "0 B";
		int unit = 0;
		double value = size;
		while (value >= 1024 && unit < CAPACITY_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("#,##0.#").format(value) + " " + CAPACITY_UNITS[unit];
	}

	/**
	 * True only when the billing module has stored "premium" as "true".
	 * The flag is passed by the caller but does not change the check.
	 */
	public static boolean isPremium(Context context, boolean isCheck) {
		return "true".equals(CacheData.getValuesByKey(context, "premium"));
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
