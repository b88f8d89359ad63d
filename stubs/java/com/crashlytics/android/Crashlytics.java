package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics kit (crash reporting, not served by Maven Central): reports nothing.
 */
public class Crashlytics extends Kit {
}
