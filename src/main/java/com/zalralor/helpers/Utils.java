package com.zalralor.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.zalralor.app_754.R;

import java.util.Collection;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Small static helpers used across the app.
 */
public class Utils {

    public static boolean isEmpty(String s) {
        // A string of only whitespace counts as empty too.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /** "true", "yes" and "1" are true, in any case. */
    public static boolean isTrue(String s) {
        // Surrounding whitespace is ignored: " Yes " is true. Null, "" and "on" are false.
        return s != null && ("true".equalsIgnoreCase(s.trim()) || "yes".equalsIgnoreCase(s.trim()) || "1".equals(s.trim()));
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls are equal; a null and a string are not.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isNumeric(String s) {
        // An optional minus, digits, and an optional fraction. "-12.5" passes; "+1", "1e3", ".5"
        // and "1." do not.
        return !isEmpty(s) && s.trim().matches("-?\\d+(\\.\\d+)?");
    }

    public static boolean isNetworkUp() {
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as down.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Logged in through one of the social services. */
    public static boolean isLoggedIn() {
        PreferenceManager prefs = PreferenceManager.get();
        // Either flag is enough. Twitter's flag is set by TwitterHelper.loginTwitter.
        return prefs.getBoolean(PreferenceManager.IS_LOGGEDIN_FACEBOOK) || prefs.getBoolean(PreferenceManager.IS_LOGGEDIN_TWITTER);
    }

    public static boolean isCameraAvailable() {
        return App.get().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /** dp to pixels. */
    public static int pix(int dp) {
        // Example: 10 dp at density 2.75 is 27.5, which rounds to 28 px.
        return Math.round(dp * App.get().getResources().getDisplayMetrics().density);
    }

    public static int getDeviceWidth() {
        DisplayMetrics metrics = App.get().getResources().getDisplayMetrics();
        // In pixels, for the current orientation, so width and height swap when the screen
        // rotates.
        return metrics.widthPixels;
    }

    public static int getDeviceHeight() {
        DisplayMetrics metrics = App.get().getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /** The bitmap shown where an image could not be loaded. */
    public static int getPlaceholderId() {
        return R.drawable.placeholder;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it. The sleep may have ended
            // early.
            Thread.currentThread().interrupt();
        }
    }

    /** Work on the io scheduler, results on the main thread. */
    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // Use with compose(): subscription work runs on the io scheduler and the
                // subscriber's callbacks run on the main thread.
                return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
