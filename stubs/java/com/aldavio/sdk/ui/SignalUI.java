package com.aldavio.sdk.ui;

import android.app.Activity;
import android.content.Context;

/**
 * PLACEHOLDER (issue 6, Signal360 SDK): stand-in for the SDK's UI entry; does nothing.
 */
public class SignalUI {
	private static final SignalUI INSTANCE = new SignalUI();

	public static SignalUI get() {
		return INSTANCE;
	}

	public void initialize(Context context, Activity activity, Class<?> rClass) {
	}
}
