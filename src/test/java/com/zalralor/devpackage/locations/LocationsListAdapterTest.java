/*
 * Checks the locations model and list adapter directly, without the list activity: the model reads
 * the category 1 feed, the adapter renders its rows, and the adapter's item click opens the
 * detail.
 */
package com.zalralor.devpackage.locations;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.AppTest;
import com.zalralor.config.ConfigManager;
import com.zalralor.devpackage.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LocationsListAdapterTest extends AppTest {

	/** The locations feed as ListView rows (name, address), a tap opens the detail. */
	@Test
	public void rowsShowNameAndAddress() throws Exception {
		ConfigManager confMan = loadConfig();
		// Only the third URL argument is set, and the feed gives four locations.
		LocationsModel model = new LocationsModel(confMan.getLocationsUrl(null, null, "1", null));
		assertEquals(4, model.getData().size());
		// Coordinates come back as the feed's string value, not as a number.
		assertEquals("42.3601", model.getFirst().getValue(LocationsModel.LAT));

		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LocationsListAdapter adapter = new LocationsListAdapter(activity);
		adapter.setItems(model.getData());
		ListView list = new ListView(activity);
		// A null convertView makes the adapter inflate a new row.
		View row = adapter.getView(0, null, list);
		assertEquals("Main Hall", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("1 Main Street, Boston, MA, 02108", ((TextView) row.findViewById(R.id.sub_title)).getText().toString());
		// Row 3 is rendered into the row reused from position 0, and its sub title must be hidden
		// even though position 0 showed one.
		assertEquals(View.GONE, adapter.getView(3, row, list).findViewById(R.id.sub_title).getVisibility());

		// Position 1 is the second location, so the detail intent carries l2.
		adapter.onItemClick(list, row, 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(LocationsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("l2", detail.getStringExtra("guid"));
	}
}
