package com.zalralor.events;

/**
 * Told when a DataAccess request has its model, or has failed. The two- and three-argument forms
 * also carry the section and the request id that the request named.
 */
public interface OnDataReadyListener {
    /**
     * All six forms are abstract. Extend OnDataReadyAdapter to implement only the ones a caller
     * uses.
     */
    void onDataReady(Object data);

    void onDataReady(Object data, String section);

    void onDataReady(Object data, String section, Object requestId);

    void onDataError(Exception e);

    void onDataError(Exception e, String section);

    void onDataError(Exception e, String section, Object requestId);
}
