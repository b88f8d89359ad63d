/*
 * Resolves colour resources against the application context. It works only after App.onCreate has
 * set the instance.
 */
package com.zalralor.helpers;

import android.support.v4.content.ContextCompat;

public class ApiUtils {
    public static int getColor(int colorRes) {
        return ContextCompat.getColor(App.get(), colorRes);
    }
}
