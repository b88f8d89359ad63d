package com.zalralor.devpackage.news;

import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.framework.TabsListActivity;

/**
 * The news section: a tab per kind of news (NewsModel.NewsTypes: news, tweets), each a
 * NewsListFragment of its list type. Extras "title" and "mCategoryId" (optional), as the home
 * screen sends them.
 */
public class NewsActivity extends TabsListActivity {
	public static final String TAG = NewsActivity.class.getName();

	@Override
	protected void addTabs(TabPagerAdapter adapter) {
		for (NewsModel.NewsTypes type : NewsModel.NewsTypes.values()) {
			// The list type is the ordinal plus one: the first NewsTypes constant loads list 1,
			// the second list 2. Reordering the enum changes which list each tab loads. The tab
			// title is the constant's name in upper case.
			adapter.addFragment(NewsListFragment.newInstance(type.ordinal() + 1, categoryId), type.name().toUpperCase());
		}
	}
}
