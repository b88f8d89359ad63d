package com.talnodor.android.beacon.detector;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the beacon SDK's settings store (not available): the detector's own shared
 * preferences; nothing is stored before BISDetector.configure.
 */
class BISPersistentStorage {
	private static final String FILE = "bis_detector";

	/** The stored value, or null. */
	static String getString(String key) {
		SharedPreferences prefs = prefs();
		return prefs == null ? null : prefs.getString(key, null);
	}

	static void storeString(String key, String value) {
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			prefs.edit().putString(key, value).apply();
		}
	}

	private static SharedPreferences prefs() {
		Context context = BISDetector.getContext();
		return context == null ? null : context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}
}
