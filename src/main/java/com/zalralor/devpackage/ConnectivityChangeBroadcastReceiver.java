/*
 * Tracks network availability across connectivity broadcasts and forwards each change to the bound
 * media streamer, showing a toast when the network goes down. The static networkStateUp holds the
 * last state seen, so a broadcast that repeats the same state does nothing.
 */
package com.zalralor.devpackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;

public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = ConnectivityChangeBroadcastReceiver.class.getName();

    /**
     * Null until the first broadcast, which therefore always counts as a change.
     */
    public static Boolean networkStateUp;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            boolean stateUp = Utils.isNetworkUp();

            if(networkStateUp == null || stateUp != networkStateUp) {

                networkStateUp = stateUp;

                // The new state is recorded even when no streamer is bound, so a change seen while
                // unbound is never reported later.
                if(MediaPlayerTask.isMediaStreamerBound()) {

                    //Notifies all who are interested in network connection state changes
                    MediaPlayerTask.getMediaStreamer().broadcastNetworkConnectionChanged(networkStateUp);

                    if(!networkStateUp) {
                        //Notifies the user that there is no internet connection
                        MoroToast.makeText(R.string.no_network_connectivity, Toast.LENGTH_SHORT);
                    }
                }
            }
        }catch (Exception e) {
            // Any exception is logged at error level and does not leave the receiver.
            L.e(TAG, "", e);
        }
    }

}
