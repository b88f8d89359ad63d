/*
 * Static wrappers over android.util.Log, one pair per level from verbose to error, with and
 * without a Throwable. Each message goes through String.valueOf, so a null message is logged as
 * the text "null" instead of reaching Log as null.
 */
package com.zalralor.helpers;

import android.util.Log;

/**
 * Log wrapper.
 */
public class L {
    public static void v(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }
    public static void v(String tag, String msg, Throwable t) { Log.v(tag, String.valueOf(msg), t); }
    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
    public static void d(String tag, String msg, Throwable t) { Log.d(tag, String.valueOf(msg), t); }
    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
    public static void i(String tag, String msg, Throwable t) { Log.i(tag, String.valueOf(msg), t); }
    public static void w(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }
    public static void w(String tag, String msg, Throwable t) { Log.w(tag, String.valueOf(msg), t); }
    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
    public static void e(String tag, String msg, Throwable t) { Log.e(tag, String.valueOf(msg), t); }
}
