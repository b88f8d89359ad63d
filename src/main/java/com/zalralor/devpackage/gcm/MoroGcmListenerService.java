/*
 * Handles Firebase push messages and token refreshes. When the rover_enabled resource is true,
 * messages that Rover recognizes are passed to Rover. Every other message becomes a system
 * notification; tapping it opens Main with the payload's message, title, action and queue_id as
 * extras. A refreshed token is registered through ServerUtilities only when both an app id and a
 * device id are configured.
 */
package com.zalralor.devpackage.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalralor.config.ConfigHelper;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.startup.Main;
import com.zalralor.helpers.App;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;

import io.rover.Rover;

import java.util.Map;

public class MoroGcmListenerService extends FirebaseMessagingService {

    /**
     * This is the action of the local broadcast that RegistrationIntentService sends after it
     * stores and sends a token.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    private static final String TAG = "MoroGcmListenerService";
    private static final String CHANNEL_ID = "channel_gcm";

    /**
     * Called when message is received.
     *
     * @param remoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Rover messages are handed to Rover when it is enabled.
        if (Utils.isTrue(getString(R.string.rover_enabled)) && Rover.isRoverMessage(remoteMessage)) {
            Rover.handleRemoteMessage(remoteMessage);
        } else {
            // A missing key yields null, which is passed unchecked into the notification text and
            // the intent extras.
            Map<String, String> data = remoteMessage.getData();
            try {
                String message = data.get("message");
                String title = data.get("title");
                String action = data.get("action");
                String queue_id = data.get("queue_id");
                String appName = getString(R.string.app_name);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this.getApplication());

                builder.setWhen(System.currentTimeMillis());
                builder.setPriority(Notification.PRIORITY_DEFAULT);
                builder.setAutoCancel(true);
                builder.setSmallIcon(R.drawable.notification_icon);

                // On API 26 and above a notification needs a channel to be shown, so the id is set
                // here and the channel itself is created just before notify.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setChannelId(CHANNEL_ID);
                }

                // The large icon is skipped when App.get() is null; otherwise the icon is scaled
                // to the platform's large-icon width in pixels.
                if (App.get() != null) {
                    Bitmap largeIcon = GraphicsHelper.getScaledBitmap(R.drawable.icon,
                            (int) this.getResources().getDimension(android.R.dimen.notification_large_icon_width));

                    builder.setLargeIcon(largeIcon);
                }

                // Both ticker and title come from the push_notification_from format with the app
                // name filled in; the payload's title travels only as an extra.
                String tickerText = String.format(getString(R.string.push_notification_from), appName);

                builder.setTicker(tickerText);
                builder.setContentTitle(tickerText);
                builder.setContentText(message);

                NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle()
                        .bigText(message);

                builder.setStyle(bigStyle);

                Intent i = new Intent(this, Main.class);

                // If Main is already on top it receives this intent as a new intent instead of a
                // second instance starting; any activities above it are cleared.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                i.putExtra("message", message);
                i.putExtra("title", title);
                i.putExtra("action", action);
                i.putExtra("queueId", queue_id);
                // This is the same constant used as the notification id below.
                i.putExtra("id", TAG.hashCode());

                // Action after clicking the Notification; the update flag puts this push's extras
                // in a tap intent still pending from the previous push
                int pi_type = Versions.preKitKat() ? PendingIntent.FLAG_UPDATE_CURRENT
                        : PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
                PendingIntent pi = PendingIntent.getActivity(this, 0, i, pi_type);

                builder.setContentIntent(pi);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // This runs on every push; creating a channel whose id already exists does not add
                // a second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channel_name = getResources().getString(R.string.app_name);
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                            channel_name,
                            NotificationManager.IMPORTANCE_DEFAULT);
                    manager.createNotificationChannel(channel);
                }

                // Show the notification
                manager.notify(TAG.hashCode(), builder.build());
            } catch (Exception ex) {
                // Any failure while building or posting is logged, and the push then shows
                // nothing.
                L.e(TAG, "", ex);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        L.d(TAG, "Refreshed token: " + token);

        String appId = ConfigHelper.getAppIdStatically();
        String deviceId = ConfigHelper.getDeviceIdStatically();
        // If either id is empty, the token is only logged and is never sent.
        if(!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(deviceId))
        {
            ServerUtilities.register(deviceId, appId, token);
        }
    }

}
