package com.talnodor.android.beacon.detector;

import android.util.Log;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the beacon SDK's backend call (not available): asks the beacon backend
 * (beacons.talnodor.example, served by the backend stand-in) for the detector's settings for the
 * configured API key, a property list dictionary of strings.
 */
class BISDetectorREST {
	private static final String TAG = "BISDetectorREST";
	private static final String URL = "http://beacons.talnodor.example/api/bis_initialization?apiKey=";

	/** The settings, or null when the backend cannot be reached or answers badly. */
	static HashMap<String, String> getInitializationData() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(URL + URLEncoder.encode(String.valueOf(BISDetector.getApiKey()), "UTF-8")).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != 200) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			}
			NSDictionary dict = (NSDictionary) PropertyListParser.parse(out.toByteArray());
			HashMap<String, String> data = new HashMap<>();
			for (Map.Entry<String, NSObject> entry : dict.entrySet()) {
				data.put(entry.getKey(), entry.getValue().toJavaObject().toString());
			}
			return data;
		} catch (Exception e) {
			Log.w(TAG, "no settings from the beacon backend", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
