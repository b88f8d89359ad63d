package com.zalralor.devpackage.locations;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zalralor.AppTest;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.TimePassing;
import com.zalralor.helpers.App;
import com.zalralor.map.LocationsBalloonOverlayView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationsMapActivityTest extends AppTest {

	private LocationsMapActivity activity;
	private final List<GoogleMap> map = new ArrayList<>();

	private void open() throws Exception {
		Intent intent = new Intent(App.get(), LocationsMapActivity.class);
		intent.putExtra("title", "Locations");
		intent.putExtra("mCategoryId", "1");
		activity = Robolectric.buildActivity(LocationsMapActivity.class, intent).setup().get();
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMapAsync(map::add);
		waitFor(() -> !map.isEmpty());
	}

	private Marker marker(String title) {
		for (Marker marker : map.get(0).getMarkers()) {
			if (title.equals(marker.getTitle())) {
				return marker;
			}
		}
		return null;
	}

	/**
	 * The locations with a place get custom pins; a tap on a pin shows its balloon
	 * and a tap on the balloon opens the location's detail.
	 */
	@Test
	public void pinShowsItsBalloonAndOpensTheDetail() throws Exception {
		loadConfig();
		open();
		TimePassing.waitFor(() -> map.get(0).getMarkers().size() == 3);
		assertEquals("1", StubServer.last("/api/locations").param("categoryId"));
		Marker hall = marker("Main Hall");
		assertNotNull(hall.getIcon());

		map.get(0).performMarkerClick(hall);
		LocationsBalloonOverlayView balloon = (LocationsBalloonOverlayView) map.get(0).getInfoWindow();
		assertEquals("Main Hall\n1 Main Street\nBoston, MA  02108\n617-555-0100",
				((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());

		map.get(0).performInfoWindowClick();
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
}
