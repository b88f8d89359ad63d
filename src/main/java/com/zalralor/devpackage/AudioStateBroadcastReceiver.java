/*
 * Listens for headset plug broadcasts and pauses the bound media streamer when the headset is
 * unplugged; the plugged and unknown states are only logged.
 */
package com.zalralor.devpackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.helpers.L;

public class AudioStateBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = AudioStateBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // The state extra is 0 for unplugged and 1 for plugged; a missing extra gives -1,
                // which goes to the default branch.
                int state = intent.getIntExtra("state", -1);
                switch(state) {
                    case 0:

                        // The streamer is touched only while it is bound, so unplugging with no
                        // bound streamer just logs.
                        if(MediaPlayerTask.isMediaStreamerBound()) {
                            MediaPlayerTask.getMediaStreamer().pause();
                        }

                        L.d(TAG, "Headset is unplugged");
                        break;
                    case 1:
                        L.d(TAG, "Headset is plugged");
                        break;
                    default:
                        L.d(TAG, "Headset state unknown");
                }
            }
        }catch (Exception e) {
            // Any exception, such as one from a null action reaching equals, is logged at info
            // level and does not leave the receiver.
            L.i(TAG, "", e);
        }
    }

}
