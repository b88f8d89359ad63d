package com.zalralor.framework;

/**
 * Carries the data of a finished request to the code that runs on the main thread.
 */
public abstract class DataReadyRunnable extends StateCheckRunnable {
    protected Object data;

    public void setData(Object data) {
        // Set before the runnable is posted, so that execute reads it on the main thread.
        this.data = data;
    }
}
