package com.talnodor.android.beacon.detector;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the beacon SDK's detector entry (a Bluetooth beacon device, not available): takes
 * the API key and logs that it was configured; it scans for nothing.
 */
public class BISDetector {
	private static final String TAG = "BISDetector";

	/** Told when the detector has been set up (never, here). */
	public interface ConfigureCallback {
		void onConfigured();
	}

	public static void configure(String apiKey, Context context, ConfigureCallback callback) {
		Log.i(TAG, "configured with key " + apiKey);
	}
}
