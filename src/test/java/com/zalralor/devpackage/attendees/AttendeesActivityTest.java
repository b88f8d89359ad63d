/*
 * Tests the attendees screen. open() starts it with a category, and the tests wait until six rows
 * have loaded. Rows are then checked by creating and binding view holders directly through the
 * adapter, which covers name order, A-Z headers, flags, search and row clicks that open links.
 */
package com.zalralor.devpackage.attendees;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.zalralor.AppTest;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.helpers.App;

import org.junit.Test;
import org.robolectric.Robolectric;

import backendstub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AttendeesActivityTest extends AppTest {

	private AttendeesActivity activity;
	private RecyclerView list;

	/**
	 * The mCategoryId extra must reach the server as the categoryId parameter, and the title extra
	 * forms the toolbar title "Attendees (6)".
	 */
	private void open() {
		Intent intent = new Intent(App.get(), AttendeesActivity.class);
		intent.putExtra("title", "Attendees");
		intent.putExtra("mCategoryId", "7");
		activity = Robolectric.buildActivity(AttendeesActivity.class, intent).setup().get();
		list = activity.findViewById(R.id.recycler_view);
	}

	private RecyclerView.Adapter adapter() {
		return list.getAdapter();
	}

	private String name(RecyclerView.ViewHolder holder) {
		return ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString();
	}

	/**
	 * Creates a holder with view type 0 and binds it to the position outside layout, so any row
	 * can be inspected without scrolling. Each call gives a new holder.
	 */
	private RecyclerView.ViewHolder bound(int position) {
		RecyclerView.ViewHolder holder = adapter().onCreateViewHolder(list, 0);
		adapter().onBindViewHolder(holder, position);
		return holder;
	}

	/** Attendees by last name under A-Z headers, with flags, the count and a local search. */
	@Test
	public void listsAttendeesByLastName() throws Exception {
		loadConfig();
		open();
		// The list loads asynchronously, and six is the row count of the served attendees.
		waitFor(() -> adapter().getItemCount() == 6);
		assertEquals("7", StubServer.last("/api/attendees").param("categoryId"));
		assertEquals("Attendees (6)", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
		assertEquals("Alice Adams", name(bound(0)));
		// Last names sort case-insensitively: "davis" in lower case still comes last under the 'D'
		// header.
		assertEquals("Dan davis", name(bound(5)));

		StickyRecyclerHeadersAdapter headers = (StickyRecyclerHeadersAdapter) adapter();
		assertEquals(headers.getHeaderId(0), headers.getHeaderId(1));
		// getHeaderId returns a long, so 'D' is compared as its character code 68. Rows with the
		// same initial share an id.
		assertEquals('D', headers.getHeaderId(5));
		// A throwaway FrameLayout serves as the parent. Binding position 2 yields the header label
		// "B".
		RecyclerView.ViewHolder header = headers.onCreateHeaderViewHolder(new FrameLayout(activity));
		headers.onBindHeaderViewHolder(header, 2);
		assertEquals("B", ((TextView) header.itemView.findViewById(R.id.label)).getText().toString());

		assertEquals(View.VISIBLE, bound(0).itemView.findViewById(R.id.image).getVisibility());
		assertEquals(View.GONE, bound(5).itemView.findViewById(R.id.image).getVisibility());

		((SearchView) activity.findViewById(R.id.search_view)).setQuery("contoso", false);
		waitFor(() -> adapter().getItemCount() == 2);
		assertEquals("Ann Allen", name(bound(1)));
	}

	/** A row with a link opens it in WebActivity; a Twitter name opens its Twitter page. */
	@Test
	public void rowWithLinkOpensWebActivity() throws Exception {
		loadConfig();
		open();
		waitFor(() -> adapter().getItemCount() == 6);
		// Row 4 carries a link, so a click starts WebActivity with that link as the "url" extra.
		bound(4).itemView.performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://appserver.example/pages/about.html", web.getStringExtra("url"));

		bound(2).itemView.performClick();
		// Row 2 has a Twitter name, which is turned into a twitter.com page URL.
		assertEquals("http://www.twitter.com/bobbaker", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
	}

	/** A recycled row without a link no longer keeps the previous attendee's link. */
	@Test
	public void recycledRowDropsThePreviousLink() throws Exception {
		loadConfig();
		open();
		waitFor(() -> adapter().getItemCount() == 6);
		RecyclerView.ViewHolder holder = bound(4);
		// The holder is rebound from the linked row 4 to row 0, which has no link. The click must
		// then start nothing, so binding has to clear the old link.
		adapter().onBindViewHolder(holder, 0);
		holder.itemView.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
