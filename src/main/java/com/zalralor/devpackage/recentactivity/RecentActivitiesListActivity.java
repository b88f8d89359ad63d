package com.zalralor.devpackage.recentactivity;

import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.framework.TabsListActivity;

/**
 * The recent-activity section: two tabs over the recent-activity feed, the official activity
 * (RecentActivityOfficialListAdapter) and the fans' (RecentActivityUserListAdapter). Extra "title"
 * (optional).
 */
public class RecentActivitiesListActivity extends TabsListActivity {
	public static final String TAG = RecentActivitiesListActivity.class.getName();

	@Override
	protected void addTabs(TabPagerAdapter adapter) {
		// Tab order is fixed, official first and then users; each tab's title is its type in upper
		// case.
		for (String type : new String[] { RecentActivityModel.OFFICIAL, RecentActivityModel.USERS }) {
			adapter.addFragment(RecentActivityListFragment.newInstance(type), type.toUpperCase());
		}
	}
}
