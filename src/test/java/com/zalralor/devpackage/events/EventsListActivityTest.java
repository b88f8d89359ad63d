package com.zalralor.devpackage.events;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.zalralor.AppTest;
import com.zalralor.devpackage.R;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.helpers.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class EventsListActivityTest extends AppTest {

	private static Intent intent() {
		Intent intent = new Intent(App.get(), EventsListActivity.class);
		intent.putExtra("title", "Events");
		return intent;
	}

	/** Job 53: the tours path gives the Upcoming, Past and My Events tabs. */
	@Test
	public void showsUpcomingPastAndMyEventsTabs() throws Exception {
		loadConfig();
		ActivityController<EventsListActivity> controller = Robolectric.buildActivity(EventsListActivity.class, intent()).setup();
		EventsListActivity activity = controller.get();
		ViewPager pager = activity.findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null);
		TabPagerAdapter adapter = (TabPagerAdapter) pager.getAdapter();
		assertEquals(3, adapter.getCount());
		assertNotNull(StubServer.last("/api/tours"));
		waitFor(() -> listCount(adapter, 0) == 8);
		assertEquals(2, listCount(adapter, 1));
	}

	private static int listCount(TabPagerAdapter adapter, int tab) {
		EventsSimpleListFragment fragment = (EventsSimpleListFragment) adapter.getItem(tab);
		return fragment.getAdapter() == null ? -1 : fragment.getAdapter().getItemCount();
	}
}
