package com.zalralor.devpackage.home;

import android.os.Handler;

/**
 * PLACEHOLDER (issue 6, home services): the geofencing home task; does nothing.
 */
public class GeoFencingTask extends HomeTaskAbstract {

	public GeoFencingTask(HomeActivity activity, Handler messageHandler) {
		super(activity);
	}

	@Override
	public void execute() {
	}
}
