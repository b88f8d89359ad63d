package com.tbruyelle.rxpermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for the RxPermissions library (not served by Maven Central): a small working
 * replacement with only the members the app calls.
 */
public class RxPermissions {
	private static RxPermissions instance;
	private final Context context;

	private RxPermissions(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized RxPermissions getInstance(Context context) {
		if (instance == null) {
			instance = new RxPermissions(context);
		}
		return instance;
	}

	public boolean isGranted(String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
