package com.zalralor.devpackage.home;

import android.Manifest;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LocationHelper;

import rx.Subscription;

/**
 * Home task for the user's location: keeps LocationHelper's location updates running. The launch
 * starts them before the home screen, but without the location permission they start nothing, so
 * the permission is asked for here and the updates begin once it is given.
 */
public class UserLocationTask extends HomeTaskAbstract {
    public static final String TAG = UserLocationTask.class.getName();

    private Subscription permissionRequest;

    public UserLocationTask(HomeActivity activity) {
        super(activity);
    }

    @Override
    public void execute() {
        RxPermissions permissions = RxPermissions.getInstance(activity);
        // Already granted: the updates start at once, with no request and no subscription to keep.
        if (permissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationHelper.init();
            return;
        }
        // The answer comes after the dialog closes, possibly after the screen is gone.
        permissionRequest = permissions.request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(granted -> {
                    if (granted) {
                        LocationHelper.init();
                    } else {
                        L.i(TAG, "No location permission: the user's location stays unknown");
                    }
                }, e -> L.e(TAG, "location permission", e));
    }

    @Override
    public void destroy() {
        if (permissionRequest != null) {
            // Drops a pending answer so it is not delivered once the home screen is destroyed.
            permissionRequest.unsubscribe();
        }
    }
}
