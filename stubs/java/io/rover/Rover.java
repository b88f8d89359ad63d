package io.rover;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Stand-in for the Rover SDK's push hook (a proximity-marketing service, not served by Maven
 * Central): a message carrying Rover's "_rover" data key is Rover's; handling it only logs it.
 */
public class Rover {
	private static final String TAG = "Rover";

	public static boolean isRoverMessage(RemoteMessage message) {
		return message.getData().containsKey("_rover");
	}

	public static void handleRemoteMessage(RemoteMessage message) {
		Log.i(TAG, "Rover message " + message.getData());
	}
}
