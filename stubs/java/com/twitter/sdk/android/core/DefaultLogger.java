package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's default logger (see Twitter): only its log level.
 */
public class DefaultLogger implements Logger {
	private final int logLevel;

	public DefaultLogger(int logLevel) {
		// The level is only kept and nothing is ever logged, unlike Twitter Kit's DefaultLogger,
		// which logs through android.util.Log.
		this.logLevel = logLevel;
	}
}
