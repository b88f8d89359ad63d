package com.zalralor.helpers;

import android.app.Activity;

/**
 * PLACEHOLDER (issue 6, push): registers the device for push messages; does nothing.
 */
public class GooglePlayServicesHelper {

	public static void registerGCMUser(Activity activity) {
	}
}
