package com.aldavio.sdk.core.internal.util;

/**
 * Stand-in for the Signal360 SDK's log wrapper (not available): hands on to android.util.Log.
 */
public class Log {

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable t) {
		android.util.Log.d(tag, msg, t);
	}
}
