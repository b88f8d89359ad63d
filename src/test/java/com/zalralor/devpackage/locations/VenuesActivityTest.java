/*
 * Checks the venue picker, which is opened with a check-in type. It loads venues from the check-in
 * locations endpoint into a RecyclerView, and a tap on a row posts a check-in, closes the picker
 * and shows a toast. The second test parses the same endpoint through VenuesModel directly.
 */
package com.zalralor.devpackage.locations;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalralor.AppTest;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class VenuesActivityTest extends AppTest {

	/** The check-in's venues from the check-in locations path; a tap checks in there. */
	@Test
	public void tapOnAVenueChecksIn() throws Exception {
		loadConfig();
		Intent intent = new Intent(App.get(), VenuesActivity.class);
		intent.putExtra("type", "foursquare");
		VenuesActivity activity = Robolectric.buildActivity(VenuesActivity.class, intent).setup().get();
		RecyclerView list = activity.findViewById(R.id.recycler_view);
		// The adapter fills asynchronously; two is the number of venues the stub serves.
		waitFor(() -> list.getAdapter().getItemCount() == 2);
		assertEquals("foursquare", StubServer.last("/api/checkin_locations").param("type"));
		// Position 1 is the second venue, whose id v2 is what the check-in POST must send.
		RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
		assertEquals("Corner Cafe", ((TextView) row.itemView.findViewById(R.id.title)).getText().toString());

		row.itemView.performClick();
		waitFor(() -> activity.isFinishing());
		StubServer.Request checkin = StubServer.last("/api/checkin_checkin");
		assertEquals("POST", checkin.method);
		assertEquals("v2", checkin.param("venueId"));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.checked_in), ShadowToast.getTextOfLatestToast());
	}

	/** A venue row keeps the venue's id, name, place and image, not its address. */
	@Test
	public void venueRowsLeaveTheAddressOut() throws Exception {
		loadConfig();
		// The URL built with a null second argument is fetched as raw bytes and parsed without any
		// activity.
		VenuesModel model = new VenuesModel(com.zalralor.helpers.HttpClient.get().getBinary(
				com.zalralor.config.ConfigManager.get().getCheckinLocationsUrl("foursquare", null)));
		assertEquals("v1", model.getFirst().getValue(VenuesModel.ID));
		assertEquals("42.3601", model.getFirst().getValue(VenuesModel.LAT));
		// getIndex gives a negative value for a key the row does not have.
		assertTrue(model.getFirst().getIndex("address") < 0);
	}
}
