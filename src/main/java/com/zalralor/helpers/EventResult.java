package com.zalralor.helpers;

/**
 * Payload of the app-wide event bus: the code of what happened.
 */
public class EventResult {
    /**
     * Fixed at construction; the event carries nothing but this code.
     */
    private final int resultCode;

    public EventResult(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
