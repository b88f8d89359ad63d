/*
 * Reuses the events screen with sessions list fragments in every tab and reloads its last,
 * my-events tab through that fragment type; the parent's onCreate omits the search and sort icons
 * for this class.
 */
package com.zalralor.devpackage.events;

import android.support.v4.app.Fragment;

import com.zalralor.framework.TabPagerAdapter;

public class EventsSessionsListActivity extends EventsListActivity {

	public static final String TAG = EventsSessionsListActivity.class.getName();
	
	@Override
	protected Fragment createListFragment(String categoryId, int tabIndex) {
		return EventsSessionsListFragment.newInstance(categoryId, tabIndex);
		
	}
	
	@Override
	protected void refreshMyTours() {
		((EventsSessionsListFragment) ((TabPagerAdapter) viewPager.getAdapter()).getItem(totalTabCount-1)).getTours();
	}

}
