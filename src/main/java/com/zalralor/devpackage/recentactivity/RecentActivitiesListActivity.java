package com.zalralor.devpackage.recentactivity;

import com.zalralor.framework.BaseActivity;

/**
 * PLACEHOLDER (recent activity, issue 10): only what AbstractListFragment needs to compile.
 */
public class RecentActivitiesListActivity extends BaseActivity {

	public int getActiveFragmentPosition() {
		return 0;
	}
}
