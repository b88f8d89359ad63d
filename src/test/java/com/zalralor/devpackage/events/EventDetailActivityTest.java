/*
 * Tests the event detail screen for a tour. open() passes a guid and the TOUR initiator, and the
 * detail is fetched from the tours detail path. The going button posts to post_going or
 * remove_going and updates the comma-separated myEvents preference. After a cancel, the screen
 * returns RESULT_OK with the itemId.
 */
package com.zalralor.devpackage.events;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalralor.AppTest;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backendstub.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class EventDetailActivityTest extends AppTest {

	/**
	 * The title is null, so the displayed title has to come from the fetched detail. The TOUR
	 * initiator selects the tours detail path.
	 */
	private static EventDetailActivity open(String guid) {
		Intent intent = new Intent(App.get(), EventDetailActivity.class);
		intent.putExtra("title", (String) null);
		intent.putExtra("guid", guid);
		intent.putExtra("position", 0);
		intent.putExtra("initiator", AppSections.TOUR);
		return Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The tour's detail from the tours detail path; going and its cancel keep myEvents and return itemId. */
	@Test
	public void goingAndCancellingGoing() throws Exception {
		loadConfig();
		// Seeding "t4" shows that going appends to the list, giving "t4,t1", and that a cancel
		// removes only t1.
		PreferenceManager.get().setString("myEvents", "t4");
		EventDetailActivity activity = open("t1");
		// The detail loads asynchronously, and an empty title means it has not arrived yet.
		waitFor(() -> !text(activity, R.id.title).isEmpty());
		assertEquals("t1", StubServer.last("/api/tours_detail").param("guid"));
		assertEquals("Opening Keynote", text(activity, R.id.title));
		assertEquals("Friday, May 1, 2099 9:00 AM", text(activity, R.id.date_text));
		assertEquals("Welcome and keynote.", text(activity, R.id.description));
		Button going = activity.findViewById(R.id.going_button);
		assertEquals(View.VISIBLE, going.getVisibility());
		assertEquals(activity.getString(R.string.going), going.getText().toString());

		going.performClick();
		// The button is disabled while the going request runs, so re-enabling marks its
		// completion.
		waitFor(() -> going.isEnabled());
		assertEquals("t1", StubServer.last("/api/post_going").param("guid"));
		assertEquals("t4,t1", PreferenceManager.get().getString("myEvents"));
		assertEquals(activity.getString(R.string.cancel_going), going.getText().toString());

		going.performClick();
		// The test also waits for the remove_going request itself before checking the preference
		// and the result.
		waitFor(() -> going.isEnabled() && StubServer.last("/api/remove_going") != null);
		// Splitting on commas yields exactly {"t4"}, so the removal leaves no stray comma or empty
		// entry.
		assertArrayEquals(new String[] { "t4" }, PreferenceManager.get().getString("myEvents").split(","));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The itemId lets the caller drop the cancelled event from its list.
		assertEquals("t1", shadowOf(activity).getResultIntent().getStringExtra("itemId"));
	}

	/** A tour the server does not know: the screen says it could not connect. */
	@Test
	public void unknownTourSaysSo() throws Exception {
		loadConfig();
		// The guid "nope" is unknown to the server. The request is still made, but the screen only
		// shows the unable_connect toast and keeps the going button hidden.
		EventDetailActivity activity = open("nope");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.unable_connect), ShadowToast.getTextOfLatestToast());
		assertNotNull(StubServer.last("/api/tours_detail"));
		assertEquals(View.GONE, activity.findViewById(R.id.going_button).getVisibility());
	}
}
