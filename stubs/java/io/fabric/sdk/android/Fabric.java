package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (crash reporting set-up, not served by Maven Central): takes the kits and
 * does nothing with them.
 */
public class Fabric {

	public static Fabric with(Context context, Kit... kits) {
		// A new object on every call, unlike Fabric, which keeps one instance.
		return new Fabric();
	}
}
