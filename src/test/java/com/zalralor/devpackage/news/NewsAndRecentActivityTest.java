/*
 * Covers the news screen and the recent-activity screen, both of which hold tabs of list fragments
 * in a ViewPager. list() selects a tab, waits for that fragment's adapter to have rows and lays
 * the list out so row views exist for clicks and text lookups. The news tests check the request
 * parameters of each tab, the detail opening in WebActivity and the toast when the detail fails.
 * The activity tests check each tab's adapter, the next-page request, an unknown kind and a
 * recycled row's card width.
 */
package com.zalralor.devpackage.news;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.AppTest;
import com.zalralor.TestViews;
import com.zalralor.app_754.R;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.devpackage.recentactivity.RecentActivitiesListActivity;
import com.zalralor.devpackage.recentactivity.RecentActivityModel;
import com.zalralor.devpackage.recentactivity.RecentActivityOfficialListAdapter;
import com.zalralor.devpackage.recentactivity.RecentActivityUserListAdapter;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.models.DataRow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsAndRecentActivityTest extends AppTest {

	/**
	 * Every test starts from the stub config.
	 */
	@Before
	public void config() {
		loadConfig();
	}

	private static ListView list(ViewPager pager, int tab) throws Exception {
		pager.setCurrentItem(tab);
		// The pager adapter's getItem gives the fragment of that tab; the cast requires every tab
		// used here to be an AbstractListFragment.
		AbstractListFragment fragment = (AbstractListFragment) ((TabPagerAdapter) pager.getAdapter()).getItem(tab);
		// Waits for the view, the adapter and at least one row, so a tab that loads no rows makes
		// the wait fail.
		waitFor(() -> fragment.getView() != null && fragment.getListAdapter() != null && fragment.getListAdapter().getCount() > 0);
		ListView list = fragment.getListView();
		// An unlaid ListView has no child views, so getChildAt would return null.
		TestViews.layOut(list);
		return list;
	}

	/** The news section: a tab per kind, the featured image over the news; an entry opens its detail text. */
	@Test
	public void newsTabsAndDetail() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class);
		intent.putExtra("title", "News");
		intent.putExtra("mCategoryId", "3");
		NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// One tab for each kind of news.
		assertEquals(2, pager.getAdapter().getCount());

		ListView news = list(pager, 0);
		assertEquals(0, activity.getActiveFragmentPosition());
		// The first request belongs to tab 0, with type 1 and the category 3 from the extra.
		assertEquals("1", StubServer.requests("/api/news_page").get(0).param("type"));
		assertEquals("3", StubServer.requests("/api/news_page").get(0).param("categoryId"));
		// Child 0 is the featured image row, shown above the entries.
		assertEquals(View.VISIBLE, news.getChildAt(0).getVisibility());
		assertNotNull(TestViews.findText(news, "New bar on the terrace"));

		// Child 1 is the entry with guid n-1; its detail is fetched before WebActivity opens with
		// the title and the HTML.
		news.performItemClick(news.getChildAt(1), 1, 0);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("n-1", StubServer.last("/api/news_detail").param("guid"));
		assertEquals("Summer season announced", detail.getStringExtra("title"));
		assertTrue(detail.getStringExtra("html").contains("Twelve nights of open-air concerts."));

		// Selecting tab 1 issues a request with type 2.
		ListView tweets = list(pager, 1);
		assertEquals(1, activity.getActiveFragmentPosition());
		assertEquals("2", StubServer.last("/api/news_page").param("type"));
		assertNotNull(TestViews.findText(tweets, "Doors at 7 tonight!"));
	}

	/** An entry whose detail cannot be had says so. */
	@Test
	public void newsDetailFailureSaysSo() throws Exception {
		// The detail endpoint answers with text that cannot be parsed, so the entry must toast
		// unable_connect and start nothing.
		StubServer.on("/api/news_detail", request -> "not a property list");
		NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView news = list((ViewPager) activity.findViewById(R.id.viewpager), 0);
		news.performItemClick(news.getChildAt(2), 2, 0);
		waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.unable_connect), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** The official and the fans' activity in two tabs, each with its rows; the list's end asks for the next page. */
	@Test
	public void recentActivityTabs() throws Exception {
		RecentActivitiesListActivity activity = Robolectric.buildActivity(RecentActivitiesListActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// The first tab's title is the OFFICIAL constant in upper case.
		assertEquals(RecentActivityModel.OFFICIAL.toUpperCase(), pager.getAdapter().getPageTitle(0));

		ListView official = list(pager, 0);
		// The list wraps the app's adapter in a HeaderViewListAdapter because of its footer;
		// getWrappedAdapter reaches the app's adapter.
		assertTrue(((android.widget.HeaderViewListAdapter) official.getAdapter()).getWrappedAdapter() instanceof RecentActivityOfficialListAdapter);
		// The footer is subtracted, leaving the two official rows.
		assertEquals(2, official.getAdapter().getCount() - official.getFooterViewsCount());
		TextView icon = (TextView) official.getChildAt(0).findViewById(R.id.icon_official);
		assertEquals(activity.getString(R.string.ic_activity_event), icon.getText().toString());
		assertNotNull(TestViews.findText(official, "TICKETS"));
		// Showing the end of the list triggers a second request, for page 2.
		waitFor(() -> StubServer.requests("/api/recent_activity").size() >= 2);
		assertEquals("2", StubServer.last("/api/recent_activity").param("page"));

		ListView fans = list(pager, 1);
		assertEquals(1, activity.getActiveFragmentPosition());
		assertTrue(((android.widget.HeaderViewListAdapter) fans.getAdapter()).getWrappedAdapter() instanceof RecentActivityUserListAdapter);
		assertNotNull(TestViews.findText(fans, "Can't wait!"));
	}

	/** An official row of a kind the app does not know shows without an icon. */
	@Test
	public void unknownActivityKindHasNoIcon() throws Exception {
		// LinkedHashMap keeps the keys in insertion order.
		java.util.Map<String, String> poll = new java.util.LinkedHashMap<>();
		poll.put("kType", "poll");
		poll.put("kSummary", "Vote for the encore");
		// One more official row, of kind poll, which brings the tab to three rows.
		StubServer.addRow("/api/recent_activity", "official", poll);
		RecentActivitiesListActivity activity = Robolectric.buildActivity(RecentActivitiesListActivity.class).setup().get();
		ListView official = list((ViewPager) activity.findViewById(R.id.viewpager), 0);
		assertEquals(3, official.getAdapter().getCount() - official.getFooterViewsCount());
		assertNotNull(TestViews.findText(official, "Vote for the encore"));
		// Child 0 is read, so the added row is expected first; its icon text is empty.
		assertEquals("", ((TextView) official.getChildAt(0).findViewById(R.id.icon_official)).getText().toString());
	}

	/** A recycled official row whose card was made square for an item without title or detail is full width for an item with a detail. */
	@Test
	public void recycledOfficialRowCardIsFullWidthAgain() throws Exception {
		// The adapter is built on a bare Activity so getView can be called without the real
		// screen.
		RecentActivityOfficialListAdapter adapter = new RecentActivityOfficialListAdapter(Robolectric.buildActivity(android.app.Activity.class).setup().get());
		adapter.setItems(java.util.Arrays.asList(official(""), official("June 20, Main Hall")));
		// The row made for item 0 (empty detail, square card) is passed back as convertView for
		// item 1, so getView must reset the width to MATCH_PARENT.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, row.findViewById(R.id.card).getLayoutParams().width);
	}

	/**
	 * An official item of kind news with an associated-content child holding detail text and an
	 * action URL; an empty detail gives the square-card case.
	 */
	private static DataRow official(String detail) {
		DataRow item = new DataRow(java.util.Arrays.asList("kType"), java.util.Arrays.asList("news"));
		item.addChild("kAssociatedContent", new DataRow(java.util.Arrays.asList("kDetailText", "kActionUrl"), java.util.Arrays.asList(detail, "http://appserver.example/pages/about.html")));
		return item;
	}
}
