package com.zalralor.helpers;

import android.os.Build;

public class Versions {
    public static boolean preKitKat() {
        // True below API 19, i.e. Android 4.3 and older.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }
}
