package com.zalralor.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalralor.devpackage.gcm.RegistrationIntentService;

/**
 * Push registration through Google Play services: asks Firebase for this device's push token and
 * hands it to RegistrationIntentService, which sends it to the backend. Without a token (no Play
 * services, no network) nothing is sent; MoroGcmListenerService.onNewToken registers it once
 * Firebase has one.
 */
public class GooglePlayServicesHelper {
    public static final String TAG = GooglePlayServicesHelper.class.getName();

    public static void registerGCMUser(Activity activity) {
        // The application context outlives the activity, so the service can still be started after
        // the callback. The listener is tied to the activity and is dropped if the activity stops
        // before the token arrives.
        final Context context = activity.getApplicationContext();
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(activity, new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A failed task or an empty token sends nothing. The exception is logged when
                // there is one.
                if (!task.isSuccessful() || Utils.isEmpty(task.getResult())) {
                    L.w(TAG, "No push token yet", task.getException());
                    return;
                }
                Intent intent = new Intent(context, RegistrationIntentService.class);
                intent.putExtra("firebase_token", task.getResult());
                context.startService(intent);
            }
        });
    }
}
