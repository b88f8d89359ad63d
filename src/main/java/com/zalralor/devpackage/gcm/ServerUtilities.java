/*
 * Reports push registration and unregistration to the backend as a form POST with device_id,
 * band_id and token. Each POST runs on a newly started thread, so callers return before any
 * network work. The one-argument register reads the device and app ids from ConfigManager and
 * delegates to the three-argument form. The registered_gcm preference is set on that thread just
 * before the POST, so it records the attempt regardless of the server's answer.
 */
package com.zalralor.devpackage.gcm;

import android.content.Context;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ServerUtilities {

    public static final String TAG = ServerUtilities.class.getName();

    /**
     * Register this account/device pair within the server.
     *
     * @param regId The GCM registration Id.
     */
    public static void register(String regId) {
    	ConfigManager config = ConfigManager.get();
		register(config.getDeviceId(), config.getAppId(), regId);
    }
    
    /**
     * Register this account/device pair within the server.
     *
     * @param deviceId The device Id.
     * @param appId The app Id.
     * @param regId The GCM registration Id.
     */
    public static void register(String deviceId, String appId, String regId) {
    	String saveUrl = null;
    	try {
    		// The save URL is built from the device id; the delete URL below takes no argument.
    		saveUrl = ConfigManager.get().getPushServiceSaveUrl(deviceId);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("device_id", deviceId));
			params.add(new BasicNameValuePair("band_id", appId));
			params.add(new BasicNameValuePair("token", regId));

			final HttpClient httpClient = HttpClient.get();
			final String fSaveUrl = saveUrl;
			// The catch only sees failures that happen before the thread starts, such as the URL
			// lookup. Exceptions thrown inside run() happen on the new thread and are not caught
			// here.
			ThreadFactory.newThread(new Runnable() {
				public void run() {
					PreferenceManager.get().setBoolean("registered_gcm", true);
					httpClient.postRequest(fSaveUrl, params);
				}
			}, Strings.build(TAG, "->onRegistered().register")).start();
		} catch (Exception e) {
			L.e(TAG, "An error occurred while sending push registrationId to server for onRegistered()", e);
		}
    }

    /**
     * Unregister this account/device pair within the server.
     *
     * @param context The Context.
     * @param regId The GCM registration Id.
     */
    public static void unregister(Context context, String regId) {
    	// This mirrors the three-argument register, except that both ids come from ConfigManager.
    	// The context parameter is not read.
    	String deleteUrl = null;
        try {
        	ConfigManager config = ConfigManager.get();
    		deleteUrl = config.getPushServiceDeleteUrl();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("device_id", config.getDeviceId()));
			params.add(new BasicNameValuePair("band_id", config.getAppId()));
			params.add(new BasicNameValuePair("token", regId));
			
			final HttpClient httpClient = HttpClient.get();
			final String fDeleteUrl = deleteUrl;
			ThreadFactory.newThread(new Runnable() {
				public void run() {
					// The flag is cleared before the POST, matching how register sets it.
					PreferenceManager.get().setBoolean("registered_gcm", false);
					httpClient.postRequest(fDeleteUrl, params);
				}
			}, Strings.build(TAG, "->onUnregistered().unregister")).start();

		} catch (Exception e) {
			L.e(TAG, "An error occured while sending push registrationId to server for unregister()", e);
		}
    }
}
