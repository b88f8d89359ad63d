/*
 * Keeps the single App instance reachable statically and builds the dependency component from the
 * application and social modules. A lifecycle callback counts started activities to tell when the
 * app leaves the foreground and comes back. Observers registered through the static methods
 * receive handleApplicationsStateChange on each switch.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zalralor.di.AppComponent;
import com.zalralor.di.module.ApplicationModule;
import com.zalralor.di.module.SocialModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: gives the app context, holds the dependency component and tells its observers
 * when the app goes to the background and comes back.
 */
public class App extends Application {

    /**
     * Set in onCreate, so get returns null before then.
     */
    private static App instance;
    private static final List<IAppStateObserver> observers = new ArrayList<>();
    /**
     * Starts false, so the first activity start notifies no one. Only a return after the count has
     * reached zero reports foreground.
     */
    private static boolean inBackground;

    private AppComponent component;
    private int startedActivities;

    public static App get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        component = new AppComponent(new ApplicationModule(this), new SocialModule());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityStarted(Activity activity) {
                // The post-increment compares the old count, so only a change from 0 to 1 while
                // marked background reports foreground.
                if (startedActivities++ == 0 && inBackground) {
                    changeState(false);
                }
            }
            @Override public void onActivityStopped(Activity activity) {
                // The pre-decrement tests the new count, so only the last started activity
                // stopping (1 to 0) reports background.
                if (--startedActivities == 0) {
                    changeState(true);
                }
            }
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }

    public AppComponent getComponent() {
        return component;
    }

    /** Called on the main thread, where the activity callbacks run. */
    private static void changeState(boolean background) {
        inBackground = background;
        List<IAppStateObserver> current;
        synchronized (observers) {
            // Observers are copied under the lock and called outside it, so a callback may
            // register or unregister without breaking this loop.
            current = new ArrayList<>(observers);
        }
        for (IAppStateObserver observer : current) {
            observer.handleApplicationsStateChange(background);
        }
    }

    public static boolean isApplicationInBackground() {
        return inBackground;
    }

    public static void registerApplicationStateObserver(IAppStateObserver observer) {
        if (observer == null) {
            return;
        }
        synchronized (observers) {
            // Duplicates are skipped, so each observer is told once per change.
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public static void unRegisterApplicationStateObserver(IAppStateObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }
}
