/*
 * Gives every OnDataReadyListener callback an empty body. A subclass then overrides only the
 * success or error forms it cares about, and every other call is dropped.
 */
package com.zalralor.events;

/**
 * An OnDataReadyListener that ignores every call it does not override.
 */
public abstract class OnDataReadyAdapter implements OnDataReadyListener {
    @Override public void onDataReady(Object data) {}
    @Override public void onDataReady(Object data, String section) {}
    @Override public void onDataReady(Object data, String section, Object requestId) {}
    @Override public void onDataError(Exception e) {}
    @Override public void onDataError(Exception e, String section) {}
    @Override public void onDataError(Exception e, String section, Object requestId) {}
}
