package com.zalralor.devpackage.recentactivity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

/**
 * The recent-activity section: two tabs over the recent-activity feed, the official activity
 * (RecentActivityOfficialListAdapter) and the fans' (RecentActivityUserListAdapter). Extra "title"
 * (optional).
 */
public class RecentActivitiesListActivity extends BaseActivity {
	public static final String TAG = RecentActivitiesListActivity.class.getName();

	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabs_list);
		toolbar = findViewById(R.id.toolbar);
		ViewBuilder.toolBar(toolbar, Utils.isEmpty(title) ? "" : title, R.string.ic_arrow_back, this);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		for (String type : new String[] { RecentActivityModel.OFFICIAL, RecentActivityModel.USERS }) {
			adapter.addFragment(RecentActivityListFragment.newInstance(type), type.toUpperCase());
		}
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			tabLayout.getTabAt(i).setCustomView(ViewBuilder.setUpTabView(adapter.getPageTitle(i).toString(), null, this));
		}
	}

	/** The tab shown, which a list fragment takes for its own when it first reloads. */
	public int getActiveFragmentPosition() {
		return viewPager == null ? 0 : viewPager.getCurrentItem();
	}
}
