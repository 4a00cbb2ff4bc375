/*
 * Static logcat wrapper; String.valueOf turns a null tag or message into the text "null".
 */
package com.cyderel.logging;

import android.util.Log;

public class AppLogger {

	/**
	 * Writes to logcat. The level is an android.util.Log priority (callers pass 3 = Log.DEBUG);
	 * values outside VERBOSE..ASSERT are clamped.
	 */
	public static void log(String tag, String message, int level) {
		// E.g. level 0 becomes VERBOSE (2) and 99 becomes ASSERT (7).
		int priority = Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level));
		Log.println(priority, String.valueOf(tag), String.valueOf(message));
	}
}
