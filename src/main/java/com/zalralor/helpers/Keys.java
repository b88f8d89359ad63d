package com.zalralor.helpers;

import android.util.SparseArray;

/**
 * Turns an R.string.K_* id into the plist key it names.
 */
public class Keys {
    private static final SparseArray<String> cache = new SparseArray<>();

    /**
     * Each id is resolved once; the lock guards the SparseArray, which has no locking of its own.
     */
    public static String get(int keyRes) {
        synchronized (cache) {
            String key = cache.get(keyRes);
            if (key == null) {
                key = App.get().getString(keyRes);
                cache.put(keyRes, key);
            }
            return key;
        }
    }
}
