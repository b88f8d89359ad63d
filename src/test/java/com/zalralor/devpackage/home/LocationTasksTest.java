/*
 * Checks two location features of the home screen against a stubbed backend and Robolectric's
 * shadow location manager. Every test starts with the GPS provider enabled, then launches home and
 * drives the flow: it grants the fine-location permission, feeds simulated fixes and lets the main
 * looper run. The first test goes through the permission screen and reads the fix back from
 * LocationHelper. The second enters geofences and counts the dialogs they produce, across two
 * launches.
 */
package com.zalralor.devpackage.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.PermissionActivity;
import com.zalralor.helpers.App;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationTasksTest extends HomeServicesTest {

	/**
	 * Holds no "key=value" config entries, unlike the OFFLINE and SIGNAL arrays in the sibling
	 * tests.
	 */
	private static final String[] NO_VALUES = {};
	/**
	 * Set before each test and shared by both tests and by moveTo, which pushes fixes through it
	 * to the app's location listeners.
	 */
	private ShadowLocationManager locations;

	@Before
	public void gpsOn() {
		// The provider is enabled here, before any launch, so location requests made while home
		// starts find GPS on.
		locations = shadowOf((LocationManager) App.get().getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** UserLocationTask: home asks for the location and, once given, LocationHelper follows the user. */
	@Test
	public void homeAsksForTheLocationAndFollowsTheUser() throws Exception {
		loadConfig(NO_VALUES);
		startHome();

		// Home may start several activities. Every started intent is drained and the last one
		// aimed at PermissionActivity is kept, so the others are skipped.
		Intent ask = null;
		for (Intent next; (next = shadowOf(App.get()).getNextStartedActivity()) != null; ) {
			if (PermissionActivity.class.getName().equals(next.getComponent().getClassName())) {
				ask = next;
			}
		}
		assertNotNull(ask);
		Activity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
		// The grant is recorded before the result callback runs, so any permission check made from
		// the callback sees the permission as held.
		shadowOf(App.get()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		permission.onRequestPermissionsResult(42, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
				new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
		// Runs the work posted by the permission result, such as registering for updates, before a
		// fix is simulated.
		ShadowLooper.idleMainLooper();

		Location here = location(40.415, -3.705);
		locations.simulateLocation(here);
		ShadowLooper.idleMainLooper();
		// The fix at 40.415, -3.705 must come back unchanged within 1e-9 degrees, which shows the
		// helper stored the delivered location.
		assertEquals(40.415, LocationHelper.getRecentLocation().getLatitude(), 1e-9);
		assertEquals(-3.705, LocationHelper.getRecentLocation().getLongitude(), 1e-9);
	}

	/**
	 * GeoFencingTask: the geofences are kept in the preferences; entering one shows its
	 * message once, even after a launch whose feed could not be read.
	 */
	@Test
	public void enteringAGeofenceShowsItsMessageOnce() throws Exception {
		loadConfig(NO_VALUES);
		// Granting up front skips the PermissionActivity round trip used in the first test.
		shadowOf(App.get()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityController<HomeActivity> home = startHome();
		waitFor(() -> PreferenceManager.get().getBoolean(PreferenceManager.Preferences.GEOFENCING_ENABLED));
		// A non-empty GEOFENCES string shows the fetched fences were saved, which the second
		// launch depends on.
		assertFalse(PreferenceManager.get().getString(PreferenceManager.Preferences.GEOFENCES).isEmpty());

		// The first point lies outside the Main Hall fence and shows nothing. The second lies
		// inside it and shows exactly one dialog.
		moveTo(40.50, -3.50);
		assertTrue(shown(MAIN_HALL).isEmpty());
		moveTo(40.415, -3.705);
		assertEquals(1, shown(MAIN_HALL).size());
		shown(MAIN_HALL).get(0).dismiss();
		home.pause().stop().destroy();

		// From now on the geofencing feed fails, so on the next launch the fences can only come
		// from the preferences saved above.
		StubServer.on("/api/geofencing", request -> {
			throw new IllegalStateException("backend down");
		});
		startHome();
		// Two requests means the second launch has also tried the feed, one request per launch, so
		// its failure has been handled before the user moves.
		waitFor(() -> StubServer.requests("/api/geofencing").size() == 2);
		ShadowLooper.idleMainLooper();
		moveTo(40.416, -3.706);
		// ShadowDialog keeps every dialog shown, dismissed ones included, so a count still at 1 at
		// a nearby point inside the same fence means no second dialog appeared.
		assertEquals(1, shown(MAIN_HALL).size());
		moveTo(40.435, -3.685);
		// A point in another fence still gets its message on the failed-feed launch, which proves
		// the saved fences were used.
		assertTrue(shown("The exhibitors' hall is open until 18:00.").get(0).isShowing());
	}

	/** The user is somewhere else a while later (updates come at most every 10 s). */
	private void moveTo(double lat, double lon) {
		// Advancing 11 s, past the 10 s update interval, keeps the next fix from being dropped as
		// too soon.
		ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
		locations.simulateLocation(location(lat, lon));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Must match the dialog's message text exactly, because shown() compares the strings with
	 * equals.
	 */
	private static final String MAIN_HALL = "Welcome to the Main Hall: the keynote starts at 10:00.";

	/** The dialogs shown so far with this message (other home dialogs may come and go meanwhile). */
	private static java.util.List<Dialog> shown(String message) {
		java.util.List<Dialog> dialogs = new java.util.ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Dialogs without an android.R.id.message view give null and are skipped.
			TextView text = (TextView) dialog.findViewById(android.R.id.message);
			if (text != null && message.equals(text.getText().toString())) {
				dialogs.add(dialog);
			}
		}
		return dialogs;
	}

	private static Location location(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// Both clocks are stamped so the fix carries a current time like a real GPS fix.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}
}
