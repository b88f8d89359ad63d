package com.zalralor.framework;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.zalralor.app_754.R;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

/**
 * A section screen of list tabs under the toolbar (layout activity_tabs_list); the subclass names
 * the tabs. Extra "title" (optional).
 */
public abstract class TabsListActivity extends BaseActivity {

    private ViewPager viewPager;

    /** Adds one list fragment per tab, with its title. */
    protected abstract void addTabs(TabPagerAdapter adapter);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set after super.onCreate, so title from the extras is already read,
        // and before the views are looked up.
        setContentView(R.layout.activity_tabs_list);
        toolbar = findViewById(R.id.toolbar);
        // title is null without the extra, so an empty string is passed instead.
        ViewBuilder.toolBar(toolbar, Utils.isEmpty(title) ? "" : title, R.string.ic_arrow_back, this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Tabs must be added before setAdapter and setupWithViewPager, which make one tab per page
        // present at that time.
        addTabs(adapter);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Custom views are set only after setupWithViewPager has made the tabs. Every page title
        // must be non-null, or toString throws.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(ViewBuilder.setUpTabView(adapter.getPageTitle(i).toString(), null, this));
        }
    }

    /** The tab shown, which a list fragment takes for its own when it first reloads. */
    public int getActiveFragmentPosition() {
        // Returns 0 before onCreate has set the pager.
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }
}
