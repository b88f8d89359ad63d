package com.aldavio.sdk.ui;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Signal360 SDK's UI entry (not available): keeps the app's activity and R class,
 * where the real SDK finds its layouts; it shows nothing itself.
 */
public class SignalUI {
	private static final SignalUI INSTANCE = new SignalUI();

	private Activity activity;
	private Class<?> rClass;

	public static SignalUI get() {
		return INSTANCE;
	}

	public synchronized void initialize(Context context, Activity activity, Class<?> rClass) {
		this.activity = activity;
		this.rClass = rClass;
	}
}
