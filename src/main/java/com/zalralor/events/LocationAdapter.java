/*
 * Implements the Android LocationListener callbacks as debug logging only. Each line is tagged
 * with the token supplied at construction, so output from several listeners can be told apart; no
 * location or provider state is stored or passed on.
 */
package com.zalralor.events;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.zalralor.helpers.L;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.Strings;

public class LocationAdapter implements LocationListener {
    public static final String TAG = LocationAdapter.class.getName();

    /**
     * Label copied into every log line, fixed at construction.
     */
    private String logToken;

    public LocationAdapter(String logToken) {
        this.logToken = logToken;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix is logged as a warning rather than being passed to latLonString.
        if (location != null)
            L.d(TAG, Strings.build("onLocationChanged() callback [",
                    logToken, "] location: ", LocationHelper.latLonString(location)));
        else
            L.w(TAG, "Location could not be retrieved: null");
    }

    @Override
    public void onProviderDisabled(String provider) {
        L.d(TAG, Strings.build("onProviderDisabled() callback [",
                logToken, "] provider: ", provider));
    }

    @Override
    public void onProviderEnabled(String provider) {
        L.d(TAG, Strings.build("onProviderEnabled() callback [",
                logToken, "] provider: ", provider));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // The status is logged as its raw integer, not mapped to a named constant.
        L.d(TAG, Strings.build("onStatusChanged() callback [",
                logToken, "] provider: ", provider,
                ", status: ", String.valueOf(status)));
    }
}
