package com.zalralor.devpackage.events;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zalralor.AppTest;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.StubConfig;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class EventsListActivityTest extends AppTest {

	private EventsListActivity activity;
	private TabPagerAdapter tabs;

	@Before
	public void noSortChosen() throws Exception {
		// sorting is static, so a choice made in one test would carry into the next; resetting it
		// to empty starts each test unsorted.
		Field sorting = EventsListActivity.class.getDeclaredField("sorting");
		sorting.setAccessible(true);
		sorting.set(null, "");
	}

	/** Opens the events section as the home screen does and waits for its tabs. */
	private void open(Class<? extends EventsListActivity> type) throws Exception {
		Intent intent = new Intent(App.get(), type);
		intent.putExtra("title", "Events");
		activity = Robolectric.buildActivity(type, intent).setup().get();
		ViewPager pager = activity.findViewById(R.id.viewpager);
		// The pager has no adapter straight after setup; the tabs exist only once it is set.
		waitFor(() -> pager.getAdapter() != null);
		tabs = (TabPagerAdapter) pager.getAdapter();
	}

	private RecyclerView list(int tab) {
		return tabs.getItem(tab).getView().findViewById(R.id.recycler_view);
	}

	private int count(int tab) {
		RecyclerView.Adapter adapter = list(tab).getAdapter();
		// -1 while the tab has no adapter yet, so waits on a count keep polling instead of
		// throwing.
		return adapter == null ? -1 : adapter.getItemCount();
	}

	private String title(int tab, int position) {
		RecyclerView.ViewHolder holder = list(tab).findViewHolderForAdapterPosition(position);
		return ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString();
	}

	/** The first tours request with the parameter's value, or null. */
	private static StubServer.Request toursWith(String name, String value) {
		for (StubServer.Request request : StubServer.requests("/api/tours")) {
			// Calling equals on value means requests without the parameter simply do not match.
			if (value.equals(request.param(name))) {
				return request;
			}
		}
		return null;
	}

	private View toolbarButton(int index) {
		// Child 0 of the toolbar buttons opens search and child 1 the sort dialog.
		return ((ViewGroup) activity.findViewById(R.id.buttons_layout)).getChildAt(index);
	}

	/** Opens the events list, opens its search field and types the text there. */
	private SearchView typeInSearch(String text) throws Exception {
		loadConfig();
		open(EventsListActivity.class);
		toolbarButton(0).performClick();
		SearchView search = activity.findViewById(R.id.search_view);
		search.setQuery(text, false);
		return search;
	}

	private void chooseSort(int item) {
		toolbarButton(1).performClick();
		ShadowLooper.idleMainLooper();
		// The sort dialog fragment is looked up by the empty tag it is shown with.
		AlertDialog dialog = (AlertDialog) ((SortTypeAlertDialog) activity.getSupportFragmentManager().findFragmentByTag("")).getDialog();
		ListView items = dialog.getListView();
		// Clicking through the list runs the dialog's item listener as a tap would; idling
		// afterwards lets the choice reach the activity.
		items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
		ShadowLooper.idleMainLooper();
	}

	/** The tours path gives the Upcoming, Past and My Events tabs. */
	@Test
	public void showsUpcomingPastAndMyEventsTabs() throws Exception {
		loadConfig();
		open(EventsListActivity.class);
		assertEquals(3, tabs.getCount());
		assertEquals("1", StubServer.requests("/api/tours").get(0).param("page"));
		// Eight upcoming rows on tab 0 and at least two past rows on tab 1 come from the same
		// tours path.
		waitFor(() -> count(0) == 8 && count(1) >= 2);
		assertEquals("Opening Keynote", title(0, 0));
	}

	/** Typing searches after a 2 s pause, from page 1. */
	@Test
	public void searchWaitsForTheTypingPause() throws Exception {
		SearchView search = typeInSearch("jazz");
		// 1900 ms is just short of the 2 s pause, so no search may be sent yet; the next 100 ms
		// crosses it.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(toursWith("search", "jazz"));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		waitFor(() -> toursWith("search", "jazz") != null);
		assertEquals("1", toursWith("search", "jazz").param("page"));
	}

	/** Text cleared within the 2 s pause is not searched later nor kept as the filter. */
	@Test
	public void clearedSearchLeavesNoFilter() throws Exception {
		SearchView search = typeInSearch("jazz");
		// Clearing at 1 s and idling past the old deadline checks that the pending search was
		// dropped; the sort request then shows an empty search.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		search.setQuery("", false);
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		chooseSort(0);
		waitFor(() -> toursWith("sort", "when_asc") != null);
		assertEquals("", toursWith("sort", "when_asc").param("search"));
	}

	/** A sort choice publishes its code; the list reloads sorted by the server. */
	@Test
	public void sortChoiceReloadsWithTheServerSort() throws Exception {
		loadConfig();
		open(EventsListActivity.class);
		chooseSort(0);
		waitFor(() -> toursWith("sort", "when_asc") != null);
		// Items 0 and 3 of the sort dialog publish when_asc and title_desc, and each choice
		// restarts from page 1.
		chooseSort(3);
		waitFor(() -> toursWith("sort", "title_desc") != null);
		assertEquals("1", toursWith("sort", "title_desc").param("page"));
	}

	/** Scrolling to the end asks the next page, whose rows are added to the tabs. */
	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		loadConfig();
		open(EventsListActivity.class);
		waitFor(() -> count(0) == 8);
		// Scrolling past the end sends the page 2 request; its rows reach the past tab while tab 0
		// stays at eight.
		list(0).scrollBy(0, 10000);
		waitFor(() -> !StubServer.requests("/api/tours").isEmpty()
				&& "2".equals(StubServer.requests("/api/tours").get(1).param("page")));
		waitFor(() -> count(1) == 4);
		assertEquals(8, count(0));
	}

	/**
	 * My Events comes from the pref myEvents and the my-tours path; a tap opens the
	 * detail for result, and a cancelled "going" (9876, itemId) drops the event for good.
	 */
	@Test
	public void cancelledGoingLeavesMyEvents() throws Exception {
		loadConfig();
		PreferenceManager.get().setString("myEvents", "t1,t2");
		open(EventsListActivity.class);
		// Two saved ids give two rows, fetched in one request with the ids joined by commas.
		waitFor(() -> count(2) == 2);
		assertEquals("t1,t2", StubServer.last("/api/my_tours").param("ids"));

		list(2).findViewHolderForAdapterPosition(0).itemView.performClick();
		ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(EventDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(EventsListActivity.REQUEST_CODE_CANCEL_GOING, detail.requestCode);
		assertEquals("t1", detail.intent.getStringExtra("guid"));
		assertEquals(AppSections.TOUR, detail.intent.getStringExtra("initiator"));

		// RESULT_OK with itemId is what the detail screen returns after cancelling going. The list
		// drops t1 from the pref and refetches with the ids left.
		shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("itemId", "t1"));
		waitFor(() -> count(2) == 1);
		assertEquals("t2", PreferenceManager.get().getString("myEvents"));
		assertEquals("t2", StubServer.last("/api/my_tours").param("ids"));
	}

	/** With no saved events My Events shows its empty state without asking the server. */
	@Test
	public void myEventsEmptyState() throws Exception {
		loadConfig();
		open(EventsListActivity.class);
		waitFor(() -> tabs.getItem(2).getView() != null);
		View empty = tabs.getItem(2).getView().findViewById(R.id.container);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(activity.getString(R.string.empty_my_events_title),
				((TextView) empty.findViewById(R.id.title)).getText().toString());
		// With no saved ids, no my-tours request is made at all.
		assertNull(StubServer.last("/api/my_tours"));
	}

	/** After a rotation the kept My Events tab shows its empty state in its new layout. */
	@Test
	public void myEventsEmptyStateAfterRotation() throws Exception {
		loadConfig();
		open(EventsListActivity.class);
		Fragment mine = tabs.getItem(2);
		waitFor(() -> mine.getView() != null);
		View before = mine.getView();
		// The same fragment instance survives recreate, so its view is compared by identity to
		// detect the new layout.
		activity.recreate();
		waitFor(() -> mine.getView() != null && mine.getView() != before);
		assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.container).getVisibility());
	}

	/** My Events is sorted on the device by title, both ways. */
	@Test
	public void myEventsSortsLocally() throws Exception {
		loadConfig();
		PreferenceManager.get().setString("myEvents", "t1,t2,t4");
		open(EventsListActivity.class);
		waitFor(() -> count(2) == 3);
		// Items 2 and 3 sort by title ascending and descending, and the order changes on the
		// device.
		chooseSort(2);
		waitFor(() -> "Data Panel".equals(title(2, 0)));
		assertEquals("Opening Keynote", title(2, 2));
		chooseSort(3);
		waitFor(() -> "Opening Keynote".equals(title(2, 0)));
	}

	/**
	 * A one-tab events screen survives a search (it read tabs 0 and 1 whatever the count),
	 * and the progress hides 1.5 s after the data.
	 */
	@Test
	public void oneTabScreenSearches() throws Exception {
		// Social off plus tours without any row containing "<string>200" leaves the screen with a
		// single tab.
		StubConfig.loadConfigReplacing("<key>kSocialEnabled</key><string>true</string>", "<key>kSocialEnabled</key><string>false</string>");
		String onlyUpcoming = StubConfig.withoutRowsContaining(StubConfig.data("tours"), "<string>200");
		StubServer.on("/api/tours", r -> onlyUpcoming);
		open(EventsListActivity.class);
		assertEquals(1, tabs.getCount());
		waitFor(() -> count(0) == 8);
		// The progress stays up 1.5 s after the data (postAtTime took the delay for an instant)
		View progress = activity.progress;
		assertEquals(View.VISIBLE, progress.getVisibility());
		// The progress hides only after 1.5 s of looper time past the data.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, progress.getVisibility());

		toolbarButton(0).performClick();
		((SearchView) activity.findViewById(R.id.search_view)).setQuery("jazz", true);
		waitFor(() -> toursWith("search", "jazz") != null);
		// Idling past the progress delay lets the search result land; the lone tab still shows
		// eight rows.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(8, count(0));
	}
}
