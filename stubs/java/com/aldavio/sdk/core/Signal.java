package com.aldavio.sdk.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.aldavio.sdk.core.internal.util.Log;

/**
 * Stand-in for the Signal360 SDK's entry (it listens to the device's microphone for audio
 * beacons; not available): keeps what the app initialises it with, asks for the microphone
 * permission and records that it was started. It listens to nothing. The SDK's committed parts
 * (its database helper) find the app's context here.
 */
public class Signal {
	private static final String TAG = "Signal";
	private static final int REQUEST_MICROPHONE = 3600;
	private static final Signal INSTANCE = new Signal();

	private Context context;
	private Activity activity;
	private String apiKey;
	private boolean started;

	public static Signal get() {
		return INSTANCE;
	}

	/** A new initialisation starts over: the SDK is not started until start(). */
	public synchronized void initialize(Context context, Activity activity, String apiKey) {
		this.context = context.getApplicationContext();
		this.activity = activity;
		this.apiKey = apiKey;
		this.started = false;
		Log.v(TAG, "initialized with key " + apiKey);
	}

	public synchronized void start() {
		started = true;
		Log.v(TAG, "started");
	}

	/** Asks for the microphone when it is not granted yet. */
	public void requestPermissions(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, REQUEST_MICROPHONE);
		}
	}

	public synchronized boolean isStarted() {
		return started;
	}

	public synchronized String getApiKey() {
		return apiKey;
	}

	public synchronized Activity getActivity() {
		return activity;
	}

	public synchronized Context getContext() {
		return context;
	}
}
