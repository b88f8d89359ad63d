package com.aldavio.sdk.core;

import android.app.Activity;
import android.content.Context;

/**
 * PLACEHOLDER (issue 6, Signal360 SDK): stand-in for the SDK entry with the members HomeActivity
 * calls; does nothing.
 */
public class Signal {
	private static final Signal INSTANCE = new Signal();

	public static Signal get() {
		return INSTANCE;
	}

	public void initialize(Context context, Activity activity, String apiKey) {
	}

	public void start() {
	}

	public void requestPermissions(Activity activity) {
	}
}
