/*
 * Checks the location detail screen: it fetches the detail feed for the guid in its intent, fills
 * the title, address and hours, and the phone and link views start their intents.
 */
package com.zalralor.devpackage.locations;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zalralor.AppTest;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.helpers.App;

import org.junit.Test;
import org.robolectric.Robolectric;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LocationsDetailActivityTest extends AppTest {

	private static String text(Activity activity, int id) {
		// Reads a text view's current text as a String.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The location's detail from the locations detail path; its phone dials and its link opens. */
	@Test
	public void showsTheLocation() throws Exception {
		loadConfig();
		Intent intent = new Intent(App.get(), LocationsDetailActivity.class);
		intent.putExtra("guid", "l1");
		LocationsDetailActivity activity = Robolectric.buildActivity(LocationsDetailActivity.class, intent).setup().get();
		// The detail loads asynchronously, so the test waits for a non-empty title before
		// asserting.
		waitFor(() -> !text(activity, R.id.title).isEmpty());
		assertEquals("l1", StubServer.last("/api/locations_detail").param("guid"));
		assertEquals("Main Hall", text(activity, R.id.title));
		assertEquals("1 Main Street, Boston, MA, 02108", text(activity, R.id.sub_title));
		assertEquals("9am - 6pm", text(activity, R.id.store_hours));

		activity.findViewById(R.id.phone).performClick();
		// Tapping the phone starts an intent whose data is a tel: URI with the stub number.
		assertEquals("tel:617-555-0100", shadowOf(activity).getNextStartedActivity().getData().toString());
		activity.findViewById(R.id.link).performClick();
		// The link opens inside the app's WebActivity with the page URL as an extra, not as an
		// external VIEW intent.
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://appserver.example/pages/about.html", web.getStringExtra("url"));
	}
}
