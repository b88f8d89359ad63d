package com.zalralor.devpackage.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;

public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";
	
	public RegistrationIntentService() {
		super(TAG);
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
        // With no extras or no "firebase_token" extra, an empty token is stored and still sent to
        // the server.
        String token = intent.getExtras() == null ? "" : intent.getExtras().getString("firebase_token", "");
        PreferenceManager.get().setString("gcm_token", token);
        L.i(TAG, "GCM Registration Token: " + token);

        // Send the token to the server
        sendRegistrationToServer(token);

        // Notify that registration has completed.
        Intent registrationComplete = new Intent(MoroGcmListenerService.REGISTRATION_COMPLETE);
        // Sent after the server call is only started on another thread, so listeners may hear of
        // completion before the upload finishes.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Registers the device with the server for push notifications
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        ServerUtilities.register(token);
    }
	
}
