package com.talnodor.android.beacon.detector;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the beacon SDK's detector entry (a Bluetooth beacon device, not available): takes
 * the API key and refreshes the detector's settings (BISConfiguration) from the beacon backend in
 * the background, then tells the callback; it scans for nothing.
 */
public class BISDetector {
	private static final String TAG = "BISDetector";
	private static Context context;
	private static String apiKey;

	/** Told when the detector has been set up. */
	public interface ConfigureCallback {
		void onConfigured();
	}

	public static void configure(String apiKey, Context context, final ConfigureCallback callback) {
		Log.i(TAG, "configured with key " + apiKey);
		BISDetector.apiKey = apiKey;
		BISDetector.context = context.getApplicationContext();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean updated = BISConfiguration.update();
				Log.i(TAG, "settings " + (updated ? "refreshed" : "kept") + ", scan period "
						+ BISConfiguration.get(BISConfiguration.KEY_foregroundBluetoothScanPeriod));
				if (callback != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							callback.onConfigured();
						}
					});
				}
			}
		}, TAG);
		thread.setDaemon(true);
		thread.start();
	}

	static Context getContext() {
		return context;
	}

	static String getApiKey() {
		return apiKey;
	}
}
