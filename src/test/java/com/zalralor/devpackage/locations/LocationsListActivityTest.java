/*
 * Tests the locations list screen launched with a title, a category id and a header image URL,
 * against the stub locations feed. The tests check the rows and their detail intents, the delayed
 * search query, and the map icon. They also check that a config default of "map" sends the screen
 * straight to the map and finishes it.
 */
package com.zalralor.devpackage.locations;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zalralor.AppTest;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.StubConfig;
import com.zalralor.devpackage.TimePassing;
import com.zalralor.helpers.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationsListActivityTest extends AppTest {

	/**
	 * The category id and image URL given here are expected back on the list request and on the
	 * map intent.
	 */
	private static Intent intent() {
		Intent intent = new Intent(App.get(), LocationsListActivity.class);
		intent.putExtra("title", "Locations");
		intent.putExtra("mCategoryId", "1");
		intent.putExtra("image_url", "http://appserver.example/img/photo.png");
		return intent;
	}

	/** The header image over the locations, whose rows open their detail. */
	@Test
	public void listsLocationsUnderTheHeaderImage() throws Exception {
		loadConfig();
		LocationsListActivity activity = Robolectric.buildActivity(LocationsListActivity.class, intent()).setup().get();
		RecyclerView list = activity.findViewById(R.id.recycle_view);
		// The stub feed for category 1 has four locations, and the list request must carry that
		// category id.
		waitFor(() -> list.getAdapter().getItemCount() == 4);
		assertEquals("1", StubServer.last("/api/locations").param("categoryId"));
		ImageView header = activity.findViewById(R.id.image_view);
		// The header image loads asynchronously, so the test waits until a drawable is set.
		TimePassing.waitFor(() -> header.getDrawable() != null);

		// The row at adapter position 0 is the first location, Main Hall, and tapping it opens the
		// detail for l1.
		RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
		assertEquals("Main Hall", ((TextView) row.itemView.findViewById(R.id.title)).getText().toString());
		assertEquals("1 Main Street, Boston, MA, 02108", ((TextView) row.itemView.findViewById(R.id.sub_title)).getText().toString());
		row.itemView.performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(LocationsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("l1", detail.getStringExtra("guid"));
	}

	/** Typing searches the locations after a 2 s pause. */
	@Test
	public void searchWaitsForTheTypingPause() throws Exception {
		loadConfig();
		LocationsListActivity activity = Robolectric.buildActivity(LocationsListActivity.class, intent()).setup().get();
		((ViewGroup) activity.findViewById(R.id.buttons_layout)).getChildAt(1).performClick();
		((SearchView) activity.findViewById(R.id.search_view)).setQuery("hall", false);
		// After 1.9 s of quiet the search has not fired. The last locations request is still the
		// unfiltered load and has no search parameter.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(StubServer.last("/api/locations").param("search"));
		// Another 100 ms brings the pause to 2 s, and the request that follows carries the typed
		// query.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		waitFor(() -> "hall".equals(StubServer.last("/api/locations").param("search")));
	}

	/** The map icon (once loaded) swaps the list for the map with the same set. */
	@Test
	public void mapIconOpensTheMap() throws Exception {
		loadConfig();
		LocationsListActivity activity = Robolectric.buildActivity(LocationsListActivity.class, intent()).setup().get();
		RecyclerView list = activity.findViewById(R.id.recycle_view);
		waitFor(() -> list.getAdapter().getItemCount() == 4);
		((ViewGroup) activity.findViewById(R.id.buttons_layout)).getChildAt(0).performClick();
		// The first button is the map icon. It hands the list's category and image URL to the map
		// screen.
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals(LocationsMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("1", map.getStringExtra("mCategoryId"));
		assertEquals("http://appserver.example/img/photo.png", map.getStringExtra("image_url"));
		// The list screen finishes itself, so the map replaces it on the back stack.
		assertTrue(activity.isFinishing());
	}

	/** When the config's default location view is not "list", the map opens instead. */
	@Test
	public void mapDefaultOpensTheMap() throws Exception {
		// The config is reloaded with kLocationViewDefault set to "map" instead of "list".
		StubConfig.loadConfigReplacing("<key>kLocationViewDefault</key><string>list</string>", "<key>kLocationViewDefault</key><string>map</string>");
		LocationsListActivity activity = Robolectric.buildActivity(LocationsListActivity.class, intent()).setup().get();
		// The map intent is started during setup, without any click.
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertNotNull(map);
		assertEquals(LocationsMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("Locations", map.getStringExtra("title"));
		assertTrue(activity.isFinishing());
	}
}
