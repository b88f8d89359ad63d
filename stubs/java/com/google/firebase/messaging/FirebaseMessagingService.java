package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's service (Google Play services, not served by Maven
 * Central): the outside messaging service is not rebuilt, so nothing delivers messages or tokens
 * to it; its callbacks do nothing unless the app overrides them.
 */
public class FirebaseMessagingService extends Service {

	/** A push message arrived. */
	public void onMessageReceived(RemoteMessage message) {
	}

	/** The device's push token changed. */
	public void onNewToken(String token) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
