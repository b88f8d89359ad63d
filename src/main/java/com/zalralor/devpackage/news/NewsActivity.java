package com.zalralor.devpackage.news;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

/**
 * The news section: a tab per kind of news (NewsModel.NewsTypes: news, tweets), each a
 * NewsListFragment of its list type. Extras "title" and "mCategoryId" (optional), as the home
 * screen sends them.
 */
public class NewsActivity extends BaseActivity {
	public static final String TAG = NewsActivity.class.getName();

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
		for (NewsModel.NewsTypes type : NewsModel.NewsTypes.values()) {
			adapter.addFragment(NewsListFragment.newInstance(type.ordinal() + 1, categoryId), type.name().toUpperCase());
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
