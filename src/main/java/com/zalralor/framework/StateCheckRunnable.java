package com.zalralor.framework;

/**
 * A Runnable that does its work only while it is enabled, so a screen can switch off what it
 * posted before it goes away.
 */
public abstract class StateCheckRunnable implements Runnable {
    /**
     * volatile, so setEnabled(false) from another thread is seen by run. A new runnable starts
     * enabled.
     */
    private volatile boolean enabled = true;

    public abstract void execute();

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void run() {
        // Checked once, at start. An execute that is already running is not stopped.
        if (enabled) {
            execute();
        }
    }
}
