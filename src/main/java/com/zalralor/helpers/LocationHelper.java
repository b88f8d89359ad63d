package com.zalralor.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zalralor.events.LocationAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the device's most recent position: init() asks the location providers for updates, when
 * the app may use them.
 */
public class LocationHelper {
    private static final String TAG = LocationHelper.class.getName();
    /**
     * Asks for updates at most once a minute, and only after 100 m of movement.
     */
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 100;
    /**
     * Written by callbacks on the main looper and read from any thread.
     */
    private static volatile Location recentLocation;
    /** The location service listened to, and its providers that already have a listener. */
    private static LocationManager listenedManager;
    private static final Set<String> listenedProviders = new HashSet<>();

    /**
     * May be called again (the home's location task does, once the permission is there): a
     * provider that already has its listener gets no second one.
     */
    @SuppressLint("MissingPermission")
    public static synchronized void init() {
        LocationManager manager = (LocationManager) App.get().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        // A different LocationManager instance resets the bookkeeping, so its providers get
        // listeners again.
        if (manager != listenedManager) {
            listenedManager = manager;
            listenedProviders.clear();
        }
        // Only providers enabled now get a listener; one enabled later is picked up on the next
        // init().
        for (String provider : manager.getProviders(true)) {
            if (listenedProviders.contains(provider)) {
                continue;
            }
            try {
                Location last = manager.getLastKnownLocation(provider);
                // A provider's last fix is taken only when it is newer than the one held.
                if (last != null && (recentLocation == null || last.getTime() > recentLocation.getTime())) {
                    recentLocation = last;
                }
                manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, new LocationAdapter(provider) {
                    @Override
                    public void onLocationChanged(Location location) {
                        super.onLocationChanged(location);
                        if (location != null) {
                            // Any update from any provider replaces the held position, whatever
                            // its age or accuracy.
                            recentLocation = location;
                        }
                    }
                }, Looper.getMainLooper());
                // Recorded only after the request succeeds, so a provider refused for want of
                // permission is tried again on the next call.
                listenedProviders.add(provider);
            } catch (SecurityException e) {
                L.w(TAG, "no permission for " + provider);
            }
        }
    }

    /** The latest known position, or null. */
    public static Location getRecentLocation() {
        return recentLocation;
    }

    public static String latLonString(Location location) {
        // Latitude, a comma, then longitude; location must not be null.
        return Strings.build(location.getLatitude(), ",", location.getLongitude());
    }
}
