/*
 * Forwards debug messages to Log.d while shouldLog is on.
 */
package com.dortarex.common.utils;

import android.util.Log;

public class RLog {
	private static boolean shouldLog = true;

	public static void d(final String tag, final String text) {
		if (shouldLog)
			Log.d(tag, text);
	}
}
