/*
 * Exercises the locations map screen under Robolectric against the stub backend. Each test loads
 * the config, opens the activity for category "1" and waits for the map object before reading its
 * markers. open() must run before marker() or search(), since both use the map it captures in the
 * shared list. The tests cover custom pin icons, the balloon and its hand-off to the detail
 * screen, the list button, long coordinates, clustering with a row that has no coordinate, and how
 * the delayed search behaves with cleared text and with icon downloads that are still pending.
 */
package com.zalralor.devpackage.locations;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zalralor.AppTest;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.StubConfig;
import com.zalralor.devpackage.TimePassing;
import com.zalralor.helpers.App;
import com.zalralor.map.LocationsBalloonOverlayView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationsMapActivityTest extends AppTest {

	private LocationsMapActivity activity;
	/**
	 * getMapAsync delivers the map later through map::add, so the first element is the map once
	 * the list is non-empty.
	 */
	private final List<GoogleMap> map = new ArrayList<>();

	private void open() throws Exception {
		Intent intent = new Intent(App.get(), LocationsMapActivity.class);
		intent.putExtra("title", "Locations");
		intent.putExtra("mCategoryId", "1");
		// setup() takes the activity through create, start and resume, so the map fragment exists
		// when it is looked up next.
		activity = Robolectric.buildActivity(LocationsMapActivity.class, intent).setup().get();
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(map::add);
		// Without this wait, every later map.get(0) would throw IndexOutOfBoundsException before
		// the callback has fired.
		waitFor(() -> !map.isEmpty());
	}

	/**
	 * Linear scan of the markers on the map at the moment of the call, matching the exact title.
	 * It returns null when there is no match, which the last test uses to show that a pin is
	 * absent.
	 */
	private Marker marker(String title) {
		for (Marker marker : map.get(0).getMarkers()) {
			if (title.equals(marker.getTitle())) {
				return marker;
			}
		}
		return null;
	}

	/**
	 * The second child of the button bar opens the search field. The first child is the list
	 * button that listIconGoesBackToTheList clicks.
	 */
	private SearchView search() {
		((ViewGroup) activity.findViewById(R.id.buttons_layout)).getChildAt(1).performClick();
		return activity.findViewById(R.id.search_view);
	}

	/**
	 * A row holding only the name, latitude and longitude keys, for StubServer.addRow; empty
	 * strings give a row with no coordinate.
	 */
	private static Map<String, String> place(String name, String lat, String lon) {
		Map<String, String> row = new HashMap<>();
		row.put("kName", name);
		row.put("kLat", lat);
		row.put("kLon", lon);
		return row;
	}

	/**
	 * The locations with a place get custom pins; a tap on a pin shows its balloon
	 * and a tap on the balloon opens the location's detail.
	 */
	@Test
	public void pinShowsItsBalloonAndOpensTheDetail() throws Exception {
		loadConfig();
		open();
		// Waiting for three markers means the stub's located rows have all been placed before the
		// pins are inspected.
		TimePassing.waitFor(() -> map.get(0).getMarkers().size() == 3);
		// The category id from the intent extra reaches the request as the categoryId parameter.
		assertEquals("1", StubServer.last("/api/locations").param("categoryId"));
		Marker hall = marker("Main Hall");
		assertNotNull(hall.getIcon());

		map.get(0).performMarkerClick(hall);
		// The info window is the app's balloon view; its title joins name, two address lines and
		// phone with newlines.
		LocationsBalloonOverlayView balloon = (LocationsBalloonOverlayView) map.get(0).getInfoWindow();
		assertEquals("Main Hall\n1 Main Street\nBoston, MA  02108\n617-555-0100",
				((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());

		map.get(0).performInfoWindowClick();
		// getNextStartedActivity removes the recorded intent, so each test reads it once.
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(LocationsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("l1", detail.getStringExtra("guid"));
	}

	/** The list icon goes back to the list, with the same set. */
	@Test
	public void listIconGoesBackToTheList() throws Exception {
		loadConfig();
		open();
		TimePassing.waitFor(() -> map.get(0).getMarkers().size() == 3);
		((ViewGroup) activity.findViewById(R.id.buttons_layout)).getChildAt(0).performClick();
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(LocationsListActivity.class.getName(), list.getComponent().getClassName());
		assertTrue(list.getBooleanExtra("fromMap", false));
		assertEquals("1", list.getStringExtra("mCategoryId"));
		assertTrue(activity.isFinishing());
	}

	/** A coordinate with more than eight decimals still gets its pin. */
	@Test
	public void longCoordinateGetsItsPin() throws Exception {
		// Lengthens one longitude in the served data from four to nine decimals, e.g. -71.1097
		// becomes -71.109700001; the row must still get its pin.
		String locations = StubConfig.data("locations").replace("-71.1097", "-71.109700001");
		StubServer.on("/api/locations", r -> locations);
		loadConfig();
		open();
		TimePassing.waitFor(() -> map.get(0).getMarkers().size() == 3);
		assertNotNull(marker("Riverside Stage"));
	}

	/** More than five locations, one without a coordinate: the others are still clustered and shown. */
	@Test
	public void rowWithoutCoordinateStillLetsTheMapCluster() throws Exception {
		// Three rows are added on top of the stub's set to go past five; the last has empty
		// latitude and longitude.
		StubServer.addRow("/api/locations", "locations", place("Annex", "42.3610", "-71.0570"));
		StubServer.addRow("/api/locations", "locations", place("Garden", "42.3650", "-71.0620"));
		StubServer.addRow("/api/locations", "locations", place("Nowhere", "", ""));
		loadConfig();
		open();
		// Only some marker is required: the point is that loading and clustering are not stopped
		// by the row without a coordinate.
		TimePassing.waitFor(() -> !map.get(0).getMarkers().isEmpty());
	}

	/** Text cleared within the 2 s pause is not searched later; the map keeps the full set. */
	@Test
	public void clearedSearchIsNotRunLater() throws Exception {
		loadConfig();
		open();
		TimePassing.waitFor(() -> map.get(0).getMarkers().size() == 3);
		SearchView search = search();
		// Typing starts the 2 s pause; after 1 s the text is cleared, before the pause has run
		// out.
		search.setQuery("Main", false);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		search.setQuery("", false);
		View progress = activity.findViewById(R.id.progressBarMap);
		waitFor(() -> progress.getVisibility() == View.GONE);
		// Moving another 2 s on passes the moment the "Main" search would have fired; the last
		// request must still carry an empty search.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		waitFor(() -> progress.getVisibility() == View.GONE);
		assertEquals("", StubServer.last("/api/locations").param("search"));
	}

	/** Pin icons still loading when a search result replaces the set add no pins of the old set. */
	@Test
	public void iconsOfTheEarlierSetAddNoPinsAfterASearch() throws Exception {
		// The latch keeps every icon download waiting, for up to 60 s, so the first set's pins are
		// still loading when the search result arrives.
		CountDownLatch icons = new CountDownLatch(1);
		StubServer.on("/img/icon.png", r -> {
			try {
				icons.await(60, TimeUnit.SECONDS);
			} catch (InterruptedException ignored) {
			}
			return null;
		});
		String withoutHall = StubConfig.withoutRowsContaining(StubConfig.data("locations"), "Main Hall");
		// Only a request with a search term gets the set without Main Hall.
		StubServer.on("/api/locations", r -> TextUtils.isEmpty(r.param("search")) ? null : withoutHall);
		loadConfig();
		open();
		TimePassing.waitFor(() -> marker("Riverside Stage") != null);
		search().setQuery("Stage", false);
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		View progress = activity.findViewById(R.id.progressBarMap);
		waitFor(() -> progress.getVisibility() == View.GONE);
		// The icons are released only after the search result is shown. Food Court appearing shows
		// that the new set is placed, and Main Hall, present only in the old set, must stay
		// absent.
		icons.countDown();
		TimePassing.waitFor(() -> marker("Food Court") != null);
		assertNull(marker("Main Hall"));
	}
}
