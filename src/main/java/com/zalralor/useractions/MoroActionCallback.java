package com.zalralor.useractions;

/**
 * What a user action reports back to its screen; the OnUserAction* interfaces extend it.
 */
public interface MoroActionCallback {
}
