/*
 * Starts EventsSessionsListActivity with a "title" extra and reads its pager, the first tab's list
 * and that list's adapter. The test checks three things in order: how the rows group by day, how a
 * header and a row are bound, and what tapping a row starts. Each step waits on state the one
 * before it produced, first the pager's adapter and then the list's eight rows.
 */
package com.zalralor.devpackage.events;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalralor.AppTest;
import com.zalralor.devpackage.R;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.helpers.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventsSessionsListActivityTest extends AppTest {

	/**
	 * The sessions variant lists each tab's tours by day under sticky date headers,
	 * with no search or sort; a tap opens the session's detail for result.
	 */
	@Test
	public void sessionsAreGroupedByDay() throws Exception {
		loadConfig();
		Intent intent = new Intent(App.get(), EventsSessionsListActivity.class);
		intent.putExtra("title", "Sessions");
		// setup() runs the activity through its start-up lifecycle before the views are looked up.
		EventsSessionsListActivity activity = Robolectric.buildActivity(EventsSessionsListActivity.class, intent).setup().get();
		ViewPager pager = activity.findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null);
		TabPagerAdapter tabs = (TabPagerAdapter) pager.getAdapter();
		// The config loaded above yields three tabs.
		assertEquals(3, tabs.getCount());
		assertTrue(tabs.getItem(0) instanceof EventsSessionsListFragment);
		// An empty buttons layout is how the missing search and sort controls show up.
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.buttons_layout)).getChildCount());

		RecyclerView list = tabs.getItem(0).getView().findViewById(R.id.recycler_view);
		// Eight rows is 3 + 3 + 2, so headers are not counted as rows; waiting on the count rather
		// than on the adapter alone keeps the test from checking a half-filled list.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8);
		EventsSessionsListAdapter adapter = (EventsSessionsListAdapter) list.getAdapter();
		// May 1 has three sessions, May 2 three and May 3 two
		assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(2));
		assertNotEquals(adapter.getHeaderId(2), adapter.getHeaderId(3));
		assertEquals(adapter.getHeaderId(3), adapter.getHeaderId(5));
		assertNotEquals(adapter.getHeaderId(5), adapter.getHeaderId(6));

		// A FrameLayout built from the activity is enough as a parent, so the header can be bound
		// without the list laying it out.
		RecyclerView.ViewHolder header = adapter.onCreateHeaderViewHolder(new FrameLayout(activity));
		// Position 4 falls in the group that spans rows 3 to 5, so the header shows the second
		// day.
		adapter.onBindHeaderViewHolder(header, 4);
		assertEquals("Saturday, May 2, 2099", ((TextView) header.itemView.findViewById(R.id.date_text)).getText().toString());
		// a session without a title shows its city
		assertEquals("Cambridge", adapter.getChildDataRow(4).getValue(R.string.K_CITY));
		RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
		// Only the start is matched, so anything the row adds after the start time is left
		// unchecked.
		assertTrue(((TextView) row.itemView.findViewById(R.id.time)).getText().toString().startsWith("9:00 AM"));

		// Row 0 is the first session of the first day, whose guid is "t1".
		row.itemView.performClick();
		ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(EventDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals("t1", detail.intent.getStringExtra("guid"));
		// The request code is EventsListActivity's constant, so the detail screen's result is
		// matched against that same code.
		assertEquals(EventsListActivity.REQUEST_CODE_CANCEL_GOING, detail.requestCode);
	}
}
