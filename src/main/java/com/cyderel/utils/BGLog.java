/*
 * Exposes a static Log call taking a tag, a message and a status code; its body is empty.
 */
package com.cyderel.utils;

public class BGLog {

	public static void Log(String tag, String message, int statusCode) {
    }
}
