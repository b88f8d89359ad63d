package com.zalralor.framework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalralor.helpers.PreferenceManager;

/**
 * Base of the app's started services: holds the preferences; no binding.
 */
public abstract class AbstractService extends Service {
    protected PreferenceManager prefMan;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so prefMan stays null until super.onCreate has run.
        prefMan = PreferenceManager.get();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so these services can only be started.
        return null;
    }
}
