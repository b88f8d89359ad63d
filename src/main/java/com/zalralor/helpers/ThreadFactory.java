package com.zalralor.helpers;

/**
 * Makes the app's named background threads.
 */
public class ThreadFactory {
    public static Thread newThread(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        // Daemon threads do not keep the process's VM alive once only they are left running.
        thread.setDaemon(true);
        return thread;
    }
}
