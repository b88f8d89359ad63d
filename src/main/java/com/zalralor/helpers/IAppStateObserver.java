package com.zalralor.helpers;

/**
 * Told when the whole app goes to the background or comes back to the foreground.
 */
public interface IAppStateObserver {
    /**
     * true when the app has gone to the background, false when it is back.
     */
    void handleApplicationsStateChange(boolean inBackground);
}
