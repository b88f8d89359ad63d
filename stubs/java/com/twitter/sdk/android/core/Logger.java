package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's logger type (see Twitter).
 */
public interface Logger {
}
