/*
 * Loads geofence polygons on a background thread and merges them with the copy serialized in the
 * preferences. While the home screen is visible, it listens to every enabled location provider and
 * checks each fix against the fences. execute starts the load, applies its result on the handler's
 * thread, and then sends message 3 to messageHandler. start and stop, driven by the screen, turn
 * listening on and off through the visible and listening flags. Each fence's dialog-shown mark is
 * written back to the preferences, so a fence is announced once even across reloads.
 */
package com.zalralor.devpackage.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import com.zalralor.app_754.R;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.geofencing.Coordinate;
import com.zalralor.devpackage.geofencing.GeoFence;
import com.zalralor.events.LocationAdapter;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.helpers.NSUtils;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Ordered home task for the venue's geofences: reads them from the geofencing feed (under
 * "geofences": kId, kMessage, kUrl and the boundary's points under "coordinates" as kLat/kLon),
 * keeps them in the preferences (setted_geofences, with geofencing_enabled telling whether there
 * are any) and, while the home screen is shown, watches the user's location: entering a fence
 * shows its message once, with its link. A feed that cannot be read leaves the kept fences in
 * force. The task reports itself done (what 3) to the ordered tasks' handler once the fences are
 * set.
 */
public class GeoFencingTask extends HomeTaskAbstract {
    public static final String TAG = GeoFencingTask.class.getName();
    /**
     * These are the minimum time and distance between updates passed to requestLocationUpdates: at
     * most one update per 10 seconds and per 10 metres moved.
     */
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;

    private final Handler messageHandler;
    private final PreferenceManager prefMan = PreferenceManager.get();
    private List<GeoFence> fences = new ArrayList<>();
    /**
     * visible starts true so listen can register as soon as fences arrive, even before start is
     * called. listening stops a second registration and skips removing updates that were never
     * requested.
     */
    private boolean visible = true;
    private boolean listening;

    /**
     * Each fix goes to the adapter first and is then checked against the fences; updates are
     * requested on the main looper, so check runs there.
     */
    private final LocationAdapter locationListener = new LocationAdapter(TAG) {
        @Override
        public void onLocationChanged(Location location) {
            super.onLocationChanged(location);
            check(location);
        }
    };

    public GeoFencingTask(HomeActivity activity, Handler messageHandler) {
        super(activity);
        this.messageHandler = messageHandler;
    }

    @Override
    public void execute() {
        // The url is read on the calling thread; only the network read and parse run on the new
        // thread.
        final String url = confMan.getGeoFencingUrl();
        ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                final List<GeoFence> loaded = load(url);
                // Fences are applied through handler, on the thread the task was built on, because
                // setFences shows dialogs and registers the location listener, and fences has no
                // guard against use from two threads.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setFences(loaded);
                        // Message 3 is sent after the fences are set, also when loading failed,
                        // since setFences then falls back to the stored fences.
                        Message.obtain(messageHandler, 3).sendToTarget();
                    }
                });
            }
        }, TAG).start();
    }

    @Override
    public void start() {
        visible = true;
        listen();
    }

    @Override
    public void stop() {
        visible = false;
        stopListening();
    }

    @Override
    public void destroy() {
        // destroy does the same as stop; fences kept in memory are simply dropped with the task.
        visible = false;
        stopListening();
    }

    /** The fences of the feed, or null when it cannot be read. */
    private static List<GeoFence> load(String url) {
        try {
            NSDictionary root = (NSDictionary) PropertyListParser.parse(HttpClient.get().getBinary(url));
            List<GeoFence> list = new ArrayList<>();
            // Each geofence row's coordinate children become Coordinates. A point whose kLat or
            // kLon does not parse makes parseDouble throw, which fails the whole feed: load
            // returns null and the stored fences stay in force.
            for (DataRow row : NSUtils.parseList(root, "geofences", null)) {
                ArrayList<Coordinate> bounds = new ArrayList<>();
                for (DataRow point : row.getChildren("coordinates")) {
                    bounds.add(new Coordinate(Double.parseDouble(point.getValue(R.string.K_LAT)),
                            Double.parseDouble(point.getValue(R.string.K_LON))));
                }
                list.add(new GeoFence(row.getValue(R.string.K_ID), row.getValue(R.string.K_MESSAGE),
                        row.getValue(R.string.K_URL), bounds));
            }
            return list;
        } catch (Exception e) {
            L.e(TAG, "No geofences from " + url, e);
            return null;
        }
    }

    /** Takes the loaded fences (null: keeps the stored ones); a fence already announced stays so. */
    private void setFences(List<GeoFence> loaded) {
        // The stored list is read on every load so dialog-shown marks carry over to the new
        // fences.
        List<GeoFence> stored = readStored();
        if (loaded == null) {
            fences = stored;
        } else {
            for (GeoFence fence : loaded) {
                // A loaded fence that the stored list finds through equals keeps its dialog-shown
                // mark, so reloading the feed does not announce it again.
                int index = stored.indexOf(fence);
                if (index >= 0) {
                    fence.setDialogShown(stored.get(index).isDialogShown());
                }
            }
            fences = loaded;
            // Fences are stored only when the feed was read; after a failed load the stored copy
            // stays as it was.
            store();
        }
        // Fences may have just become non-empty, so listening can start now. The last known
        // location is checked at once, so a user already inside a fence need not move to get its
        // message.
        listen();
        check(LocationHelper.getRecentLocation());
    }

    @SuppressLint("MissingPermission")
    private void listen() {
        // No second registration, none while hidden, and none with no fence to watch.
        if (listening || !visible || fences.isEmpty()) {
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Each enabled provider is requested separately. listening turns true if any provider
        // succeeds, and a provider refused for lack of permission is only logged.
        for (String provider : manager.getProviders(true)) {
            try {
                manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, locationListener, Looper.getMainLooper());
                listening = true;
            } catch (SecurityException e) {
                L.w(TAG, "No location permission for " + provider);
            }
        }
    }

    private void stopListening() {
        if (!listening) {
            return;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            // removeUpdates drops this listener from all providers at once.
            manager.removeUpdates(locationListener);
        }
        listening = false;
    }

    /** Announces the first fence around the location that has not been announced yet. */
    private void check(Location location) {
        // No dialog is shown while the screen is hidden or once the activity is finishing.
        if (location == null || !visible || activity.isFinishing()) {
            return;
        }
        for (final GeoFence fence : fences) {
            if (!fence.isDialogShown() && contains(fence.getBounds(), location.getLatitude(), location.getLongitude())) {
                // The fence is marked and stored before its dialog opens, so a fix arriving while
                // the dialog is up does not show it twice. The return after the first match means
                // at most one dialog per fix.
                fence.setDialogShown(true);
                store();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(confMan.getAppName())
                        .setMessage(fence.getMessage())
                        .setPositiveButton(R.string.ok, null);
                if (!Utils.isEmpty(fence.getUrl())) {
                    builder.setNeutralButton(R.string.webpage, (dialog, which) ->
                            new LaunchActionHelper(activity, fence.getUrl(), AppSections.HOME).run());
                }
                builder.show();
                return;
            }
        }
    }

    /** Whether the point is inside the polygon (ray casting; a boundary needs three points). */
    static boolean contains(List<Coordinate> bounds, double lat, double lon) {
        // Ray casting: each edge that crosses the point's longitude at a latitude above the point
        // flips inside. For the square (0,0),(0,2),(2,2),(2,0) as (lat,lon) and the point (1,1),
        // the edges crossing lon 1 meet it at lat 0 and lat 2. Only 1 < 2 holds, so there is one
        // flip and the point is inside. For (3,1) neither holds, so it is outside.
        boolean inside = false;
        int count = bounds.size();
        if (count < 3) {
            return false;
        }
        // j trails i by one and starts at the last vertex, so the closing edge from the last point
        // back to the first is tested too.
        for (int i = 0, j = count - 1; i < count; j = i++) {
            Coordinate a = bounds.get(i);
            Coordinate b = bounds.get(j);
            // The first test requires the edge's ends to lie on opposite sides of lon, so the two
            // longitudes differ and the division below is never by zero.
            if ((a.getLongitude() > lon) != (b.getLongitude() > lon)
                    && lat < (b.getLatitude() - a.getLatitude()) * (lon - a.getLongitude())
                    / (b.getLongitude() - a.getLongitude()) + a.getLatitude()) {
                inside = !inside;
            }
        }
        return inside;
    }

    @SuppressWarnings("unchecked")
    private List<GeoFence> readStored() {
        // The fences are kept as Base64 text of a Java-serialized ArrayList of GeoFence.
        String text = prefMan.getString(PreferenceManager.Preferences.GEOFENCES);
        if (Utils.isEmpty(text)) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)))) {
            return (List<GeoFence>) in.readObject();
        } catch (Exception e) {
            L.w(TAG, "Unreadable stored geofences", e);
            // Stored text that cannot be read back counts as no stored fences.
            return new ArrayList<>();
        }
    }

    private void store() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                // Copying into an ArrayList fixes the type written, whatever List fences holds;
                // readStored casts the object back to a List.
                out.writeObject(new ArrayList<>(fences));
            }
            prefMan.setString(PreferenceManager.Preferences.GEOFENCES, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
            // The enabled flag follows whether any fence is kept after each store.
            prefMan.setBoolean(PreferenceManager.Preferences.GEOFENCING_ENABLED, !fences.isEmpty());
        } catch (Exception e) {
            L.e(TAG, "Could not store the geofences", e);
        }
    }
}
