/*
 * Tests strings for emptiness; isNotEmpty is simply the negation of isEmpty.
 */
package com.renvatec.apps.framework.utility;

public class CheckValidate {

	// null counts as empty
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}
}
