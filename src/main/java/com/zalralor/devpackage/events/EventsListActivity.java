/*
 * Shows a category's events in up to three tabs (upcoming, past, my events) and reloads them from
 * a tours URL built from the category, page, search text and sort key. onCreate wires the toolbar
 * and subscribes to an injected result subject, then calls getTours, which hands the URL to
 * DataAccess with this activity as callback. onDataReady posts showsReady, which builds the pager
 * on the first result and afterwards tells the existing list fragments to refresh. Sort changes
 * arrive through the subject and search text through a debounced SearchView listener, and both end
 * in getTours for page 1. The my-events tab is reloaded on resume when the stored event ids
 * change, and an item is removed from it when a cancel-going result comes back.
 */
package com.zalralor.devpackage.events;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.EventResult;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.SearchViewFormatter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

import javax.inject.Inject;

import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

/**
 * A list of events for the supplied category
 */

public class EventsListActivity extends BaseActivity {

	public static final String TAG = EventsListActivity.class.getName();
	/**
	 * Request code checked in onActivityResult; a RESULT_OK reply under it removes the returned
	 * item from the last tab.
	 */
	public static final int REQUEST_CODE_CANCEL_GOING = 9876;
	
	/**
	 * Sort codes that arrive as EventResult result codes; changeSortType maps each one to the sort
	 * key sent in the tours URL.
	 */
	public static final int TITLE_ASC = 10; 
	public static final int TITLE_DESC = 11; 
	public static final int WHEN_ASC = 12; 
	public static final int WHEN_DESC = 13; 

	
	/**
	 * Static, so the chosen sort key outlives this activity and is reused by the next instance in
	 * the same process; an empty key means no explicit order.
	 */
	private static String sorting = "";
	
	/**
	 * Cached copy of the my-events preference, compared in onResume to detect changes made while
	 * this screen was in the background.
	 */
	private String myEventIds;
	private SearchView search;
	/**
	 * Filter text of the last getTours(String, int) call, reused by sort changes and by
	 * getTours(int).
	 */
	private String lastSearch = "";
	/**
	 * Page of the last filtered request; refreshData tells fragments to drop old rows only when it
	 * is 1.
	 */
	protected int currPage = 1;
    private TabLayout mTabLayout;
    protected View btnSort;
    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    protected RelativeLayout progress;
    /**
     * Debounced search: onQueryTextChange stores the typed text as data and posts this with a
     * delay, so it runs only once typing pauses.
     */
    private DataReadyRunnable searchRunnable = new DataReadyRunnable() {
		@Override
		public void execute() {
			getTours((String)data, 1);
		}
	};
	
	/**
	 * Position of the past tab, left at -1 when no past tab was built.
	 */
	private int mPastTabIndex = -1;
	/**
	 * Filled by the component injection in onCreate, which must run before the subscription there
	 * or subscribe would be called on null.
	 */
	@Inject Subject<EventResult, EventResult> mSubject;
	private EventModel dataModel;
	/**
	 * Holds the subject subscription so onDestroy can drop it.
	 */
	private CompositeSubscription mSubs = new CompositeSubscription();
	/**
	 * Number of tabs built by setupViewPager; the tab at totalTabCount - 1 is treated as the
	 * my-events tab.
	 */
	protected int totalTabCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tablayout);
		
		GATrackingHelper.trackScreen(GAScreen.EVENT);

        // Falls back to the generic events caption when the inherited title is empty.
        title = Utils.isEmpty(title) ? getString(R.string.events) : title;
        configToolBar(title);
		// The sessions subclass gets neither the search nor the sort icon, so btnSort stays null
		// there.
		if (!(this instanceof EventsSessionsListActivity)) {
			addFontIconToToolBar(R.string.ic_search).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View arg0) {
					setSearchView();
				}
			});
			btnSort = addFontIconToToolBar(R.string.ic_sort);
			btnSort.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View arg0) {
					SortTypeAlertDialog.newInstance().show(getSupportFragmentManager(), "");
				}
			});
		}
		
		// Seeds the cache so the first onResume after creation sees no change.
		myEventIds = prefMan.getString(PreferenceManager.PREFERENCE_MY_EVENTS, "");
		ViewBuilder.windowBackground((findViewById(R.id.window_container)));
		viewPager = findViewById(R.id.viewpager);
		mTabLayout = findViewById(R.id.tabs);
		progress = findViewById(R.id.progress_component_large);

		((App)getApplication()).getComponent().inject(this);
		
		// Each result first stores the sort key and reloads page 1, then re-sorts every simple
		// list fragment already in the pager.
		mSubs.add(mSubject.subscribe(eventResult -> {
		    changeSortType(eventResult.getResultCode());
            int count = 0;

            // Before the first data arrives there is no adapter, so getAdapter() is null and
            // getCount throws; the catch then stops after the sort key and reload have already
            // been applied.
            try {
                count = viewPager.getAdapter().getCount();
            } catch (NullPointerException ignore) {
                return;
            }

			for (int i = 0; i < count; i++) {
				// Only simple list fragments are re-sorted here; sessions fragments are skipped.
				if (((TabPagerAdapter) viewPager.getAdapter()).getItem(i) instanceof EventsSimpleListFragment) {
					EventsSimpleListFragment eventsSimpleListFragment =
							(EventsSimpleListFragment) ((TabPagerAdapter) viewPager.getAdapter()).getItem(i);
					eventsSimpleListFragment.sort(eventResult.getResultCode());
				}
			}
		}));

		initAdNetwork();
		// First load is unfiltered because lastSearch starts empty, uses page 1, and uses whatever
		// sort key the static field already holds.
		getTours(lastSearch, 1);
	}
	
	public void setSearchView() {
		// Does nothing if the toolbar or its search view is missing.
		if (toolbar == null) return;
        search = toolbar.findViewById(R.id.search_view);
		if (search == null) return;
        search.setVisibility(View.VISIBLE);

		
		search.setQueryHint(getString(R.string.search));
		// Expands the view at once instead of showing only the search icon.
		search.setIconified(false);
	    
 	    ViewGroup.LayoutParams params = search.getLayoutParams();
 	    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
 	    search.setLayoutParams(params);
 	    
 	    int titleColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR);
 	    int iconColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR);
 		
 		SearchViewFormatter sf = new SearchViewFormatter();
 		sf.setSearchBackGroundColorResource(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR))
 		.setInsideSearchIconVisible(false).setSearchTextColorResource(titleColor)
 		.setSearchHintColorResource(Color.argb(126, Color.red(titleColor), Color.green(titleColor), Color.blue(titleColor)))
 		.setSearchCloseColorResource(iconColor).setSearchIconOutsideColorResource(iconColor)
 		.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS).format(search);
	     
	    search.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) ViewBuilder.showSoftKeyboard(search);
				 
			}
		});
	    
	    search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			// Submitting cancels any pending debounced search and searches right away; returning
			// false leaves the SearchView's default submit handling in place.
			@Override public boolean onQueryTextSubmit(String query) {
				handler.removeCallbacks(searchRunnable);
				getTours(query, 1);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Clearing the text reloads the unfiltered list at once; any other change re-arms
				// a 2000 ms timer, so typing "abc" quickly fires one search, for "abc".
				if (TextUtils.isEmpty(newText)) {
					handler.removeCallbacks(searchRunnable);
					getTours("", 1);
				} else {
					handler.removeCallbacks(searchRunnable);
					searchRunnable.setData(newText);
					handler.postDelayed(searchRunnable, 2000);
				}
				
				return false;
			}
		});
		search.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override public boolean onClose() {
			    // Closing only hides the view; lastSearch keeps the last filter.
			    search.setVisibility(View.GONE);
				return false;
			}
		});
	}
	
	/**
	 * Reloads a page with the current filter and sort; unlike the two-argument form it leaves
	 * currPage and lastSearch unchanged.
	 */
	protected void getTours(int page) {
		progress.setVisibility(View.VISIBLE);
		
		serviceUrl = confMan.getToursUrl(categoryId,  page, lastSearch, sorting);
		DataAccess.newInstance().getData(serviceUrl, AppSections.TOUR, this);
	}
	
	/**
	 * Records page and filter so later sort changes and refreshData reuse them, then shows
	 * progress and requests data; the reply comes back through onDataReady or onDataError.
	 */
	protected void getTours(String filter, int page) {
		
		currPage = page;
		lastSearch = filter;
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getToursUrl(categoryId,  page, filter, sorting);
		DataAccess.newInstance().getData(serviceUrl, AppSections.TOUR, this);
		
	}
	
	/**
	 * Any code other than the four sort constants clears the key: 12 becomes "when_asc" while 0
	 * becomes "". Every call then refetches page 1 with the current filter.
	 */
	protected void changeSortType(int sortType) {
		switch (sortType) {
		case TITLE_ASC:
			sorting = "title_asc";
			break;

		case TITLE_DESC:
			sorting = "title_desc";
			break;
			
		case WHEN_ASC:
			sorting = "when_asc";
			break;
			
		case WHEN_DESC:
			sorting = "when_desc";
			break;

		default:
			sorting = "";
			break;
		}
		
		getTours(lastSearch, 1);
	}
	
	/**
	 * Reloads the my-events list, which is taken to be the last tab.
	 */
	protected void refreshMyTours() {
		((EventsSimpleListFragment) ((TabPagerAdapter) viewPager.getAdapter()).getItem(totalTabCount-1)).getTours();
	}
	
	public EventModel getTourDataModel() {
		return dataModel;
	}
	
	/**
	 * Builds the tabs in two passes that test the same conditions in the same order, first adding
	 * fragments to the adapter, then giving each tab a custom view by running index; if the
	 * conditions differed, getTabAt(count) would reach the wrong tab. Example: with no future
	 * shows, past shows present and social on, past is tab 0 (selected), my events is tab 1, and
	 * totalTabCount is 2.
	 */
	private void setupViewPager(ViewPager viewPager) {
			
		viewPager.removeAllViews();
		// With at most three tabs, a limit of 3 keeps every tab's fragment alive while paging.
		viewPager.setOffscreenPageLimit(3);

		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		
		final String upcomingTabCaption = getString(R.string.upcoming_shows).toUpperCase();
		final String pastTabCaption = getString(R.string.past_shows).toUpperCase();
		final String myEventsTabCaption = getString(R.string.my_events).toUpperCase();
				
		if(dataModel.hasFutureShows()){	
			adapter.addFragment(createListFragment(categoryId, EventModel.TYPE_UPCOMING), upcomingTabCaption);
	    }
		
		if(dataModel.hasPastShows()){
			adapter.addFragment(createListFragment(categoryId, EventModel.TYPE_PAST), pastTabCaption);
		}
		
		// The my-events tab needs social features enabled and an app_id string resource other than
		// the one excluded here.
		if (confMan.isSocialEnabled() && !(App.get().getString(R.string.app_id).equals("122644"))) {
            adapter.addFragment(createListFragment(categoryId, EventModel.TYPE_MINE), myEventsTabCaption);
		}
		
		viewPager.setAdapter(adapter);
		mTabLayout.setupWithViewPager(viewPager);
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
        int count = 0;
                
        View view;
        if(dataModel.hasFutureShows()){        	
        	view = ViewBuilder.setUpTabView(upcomingTabCaption, null, context);        	
        	// otherwise the first tab will not be highlighted 
	        view.setSelected(true);
	        // The tab index follows count, which only advances for tabs that were actually added.
	        mTabLayout.getTabAt(count).setCustomView(view);
	        count++;
	    }

        
        if(dataModel.hasPastShows()){        	
        	view = ViewBuilder.setUpTabView(pastTabCaption, null, context);        	
        	// otherwise the first tab will not be highlighted if no upcoming shows 
        	if (count==0)
        		view.setSelected(true);
        	mPastTabIndex = count;
	        mTabLayout.getTabAt(count).setCustomView(view);
	        count++;
		}
             
		
        if (confMan.isSocialEnabled() && !(App.get().getString(R.string.app_id).equals("122644"))) {
        	view = ViewBuilder.setUpTabView(myEventsTabCaption, null, context);
	        mTabLayout.getTabAt(count).setCustomView(view);
	        count++;
        }  
        this.totalTabCount = count;
		 
		// A single tab needs no tab strip, so the strip is hidden.
		if (count <= 1) {
			mTabLayout.setVisibility(View.GONE);
		}
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int state) { }

			@Override
			public void onPageSelected(int position) {
                // The sort button is shown on every tab except past, which hides it again below.
                setSortButton(true);

                // Tabs are identified by caption rather than position, because which tabs exist
                // varies with the data.
                String currentTab = mTabLayout.getTabAt(position).getText().toString();
				if (upcomingTabCaption.equals(currentTab)) {
					GATrackingHelper.trackScreen(GAScreen.EVENTS_UPCOMING_TAB);
				} else if (pastTabCaption.equals(currentTab)) {
					GATrackingHelper.trackScreen(GAScreen.EVENTS_PAST_TAB);
					setSortButton(false);
                } else if (myEventsTabCaption.equals(currentTab)) {
					GATrackingHelper.trackScreen(GAScreen.EVENTS_MY_EVENTS_TAB);
				}
			}
		});
		
		mTabLayout.setPadding(0, 0, 0, 0);
		
        requestAd();
	}

	/**
	 * The null check covers the sessions subclass, where no sort button is created.
	 */
	private void setSortButton(Boolean show) {
        if(btnSort != null){
            if (show) {
                btnSort.setVisibility(View.VISIBLE);
            } else {
                btnSort.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * Creates a list fragment
	 * @return a list fragment
	 */
	protected Fragment createListFragment(String categoryId, int tabIndex){
		// Overridden by the sessions subclass to supply its own fragment type.
		return EventsSimpleListFragment.newInstance(categoryId, tabIndex);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String newEvents = prefMan.getString(PreferenceManager.PREFERENCE_MY_EVENTS, "");
		boolean isChanged = !newEvents.equals(myEventIds);
		// Refreshes only after the first data has built the pager and only when the stored ids
		// differ from the cache; the cache is updated first so the next resume compares against
		// the new value.
		if (initialized) {
			if (isChanged) {
				myEventIds = newEvents;
				refreshMyTours();
			}
		}
	}
	
	/**
	 * Lets other code sync the cache after changing the preference itself, so the next onResume
	 * does not trigger a reload.
	 */
	public void updateEventIds() {
		myEventIds = prefMan.getString(PreferenceManager.PREFERENCE_MY_EVENTS, "");
	}
	
	@Override
	protected void onDestroy() {
		// Both posted runnables are disabled before the subscription is dropped and the base class
		// tears down.
		showsReady.setEnabled(false);
		hideProgress.setEnabled(false);
		mSubs.unsubscribe();
		
		super.onDestroy();
	}

	@Override
	public void onDataError(Exception e) {
		// On failure only the progress view is hidden; the pager keeps whatever it already showed.
		handler.post(hideProgress);
	}

	@Override
	public void onDataReady(Object data) {
		// The data is stored on the runnable and handled when the handler runs it.
		showsReady.setData(data);
		handler.post(showsReady);
	}
	
	private DataReadyRunnable showsReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			// The first result builds the pager; later results from search, sort or paging refresh
			// the existing fragments instead of rebuilding the tabs.
			dataModel = (EventModel) data;
			if (!initialized) {
				setupViewPager(viewPager);
			} else {
				refreshData();
			}
			
			// The progress stays up 1.5 s longer.
			handler.postDelayed(hideProgress, 1500);
			// Set after the branch so the pager is built exactly once.
			initialized = true;
		}
	};
	
	private StateCheckRunnable hideProgress = new StateCheckRunnable() {
		
		@Override
		public void execute() {
			if (progress != null) {
				progress.setVisibility(View.GONE);
			}
		
		}
	};
	
	private void refreshData() {
		// The first two tabs, as many as there are. Fragments are asked to clear old rows only
		// when the request was for page 1.
		TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
		boolean isNeedToClearOldData = currPage == 1;
		
		// The limit counts positions, not tab types: without upcoming shows the my-events tab sits
		// at index 1 and is refreshed as well.
		for (int i = 0; i < Math.min(2, adapter.getCount()); i++) {
			Fragment tab = adapter.getItem(i);
			if (tab instanceof EventsSimpleListFragment) {
				((EventsSimpleListFragment) tab).refreshData(isNeedToClearOldData);
			}
		}
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data){
		// Acts only on a successful cancel-going result; the item id comes from the "itemId"
		// extra.
		if (requestCode == REQUEST_CODE_CANCEL_GOING && resultCode == RESULT_OK) {
			final Fragment tab = ((TabPagerAdapter) viewPager.getAdapter()).getItem(totalTabCount-1);
			
			// Both fragment kinds are checked because the sessions subclass fills the pager with
			// sessions fragments.
			if (tab instanceof EventsSimpleListFragment) {
				((EventsSimpleListFragment)tab).deleteMyEvent(data.getStringExtra("itemId"));
			} else if (tab instanceof EventsSessionsListFragment) {
				((EventsSessionsListFragment) tab).deleteMyEvent(data.getStringExtra("itemId"));
			}
			
		} 
	}
}
