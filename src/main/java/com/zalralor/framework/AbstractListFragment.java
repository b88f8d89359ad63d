/*
 * Base list fragment that handles pull-to-refresh and endless loading on a shared list layout.
 * onCreateView inflates the layout and wires the swipe gesture to onRefreshData. addLoadMoreFooter
 * adds a footer spinner and a scroll listener that calls onLoadMore at the bottom. Subclasses
 * report back through onDataLoadedSuccessfully or showErrorLoadingData, which clear the refreshing
 * or loading flag; isLoadingMore blocks another load-more while one is pending.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalralor.app_754.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.news.NewsActivity;
import com.zalralor.devpackage.recentactivity.RecentActivitiesListActivity;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;

public abstract class AbstractListFragment extends ListFragment implements
        OnDataReadyListener, OnScrollListener, OnItemClickListener {
    protected Context context;
    protected View view;
    protected String title;
    protected String categoryId;
    protected RelativeLayout progress;
    /**
     * initialized must be set true by a subclass for showErrorLoadingData to scroll back after a
     * failed load-more.
     */
    protected boolean initialized, isPaused;
    protected Handler handler = new Handler();
    protected ListView lv;
    protected View footerView;
    protected String serviceUrl;
    protected String detailController;
    protected Bundle extras;
    protected PreferenceManager prefMan = PreferenceManager.get();
    protected int currPage = 1;
    protected Drawable listDivider;
    protected String commentType = "";
    protected boolean contextMenuEnabled;
    /**
     * isLoadingMore is set by the scroll listener and cleared only by setRefreshState(false).
     */
    protected boolean isRefreshing = false, isLoadingMore = false;
    protected boolean listEnd = false;
    /**
     * -1 means unknown; initFragmentPos fills it in once.
     */
    protected int fragmentPos = -1;
    protected ConfigManager confMan;
    protected SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * When true, the next showErrorLoadingData skips its toast and resets the flag.
	 */
	protected boolean zeroRecords = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(false);

        context = App.get();

        confMan = ConfigManager.get();

        extras = getArguments();
        if (extras != null) {
            categoryId = extras.getString("mCategoryId");
            title = extras.getString("title");
        }
        if (categoryId == null)
            categoryId = "0";

        listDivider = ThemeManager.FACTORY.newDividerHorizontal();
    }

    /**
     * Resolves the position only while it is unset and only for the two host activities checked
     * here; with any other host it stays -1, and once set it never follows later page changes.
     */
    public void initFragmentPos(){
        if (fragmentPos == -1){
            if (getActivity() instanceof NewsActivity){
                fragmentPos = ((NewsActivity) getActivity()).getActiveFragmentPosition();
            }else if (getActivity() instanceof RecentActivitiesListActivity){
                fragmentPos = ((RecentActivitiesListActivity) getActivity()).getActiveFragmentPosition();
            }
        }
    }

    protected String getShareType() {
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The layout must contain progress_component_large and swipe_refresh_layout, or the calls
        // below throw.
        view = inflater.inflate(R.layout.list, container, false);
        progress = (RelativeLayout) view
                .findViewById(R.id.progress_component_large);
        progress.setVisibility(View.GONE);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout
                .setOnRefreshListener(new OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Set before onRefreshData so a subclass can tell a refresh from a
                        // load-more; setRefreshState(true) clears it.
                        isRefreshing = true;
                        initFragmentPos();
                        onRefreshData();
                    }
                });

        // Paired with setEnabled(false) in onDestroyView, so hideProgress is enabled only while
        // this fragment has a view.
        hideProgress.setEnabled(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    protected StateCheckRunnable hideProgress = new StateCheckRunnable() {
        @Override
        public void execute() {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onDestroyView() {
        hideProgress.setEnabled(false);
        super.onDestroyView();
    }

    @Override
    public void onDataReady(Object dataModel) {

    }

    @Override
    public void onDataReady(Object dataModel, String pagingUrl) {

    }

    @Override
    public void onDataReady(Object dataModel, String message, Object extra) {

    }

    @Override
    public void onDataError(Exception e) {

    }

    @Override
    public void onDataError(Exception e, String message) {

    }

    @Override
    public void onDataError(Exception e, String message, Object extra) {

    }

    /**
     * Respond to the user scrolling within the list
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

    /**
     * The subclass must assign lv first. The footer is added as a non-selectable view, and this
     * listener replaces any scroll listener already set on lv.
     */
    protected void addLoadMoreFooter() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        footerView = inflater.inflate(
                R.layout.footer_progress, null);
        lv.addFooterView(footerView, null, false);

        lv.setOnScrollListener(new OnScrollListener() {
            private int topOffset, firstVisiblePosition;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // The bottom is reached when the visible range ends at the last item, e.g. 18 + 7
                // == 25; more than one item is required, so a list holding only the footer does
                // not trigger.
                if (totalItemCount > 1
                        && firstVisibleItem + visibleItemCount == totalItemCount) {

                    listEnd = true;

                    if (!isLoadingMore) {

                        // Triggers only if the first visible row has moved past the one recorded
                        // at the last load, or the top child sits at or above the recorded offset;
                        // otherwise the event is ignored.
                        if (lv.getFirstVisiblePosition() > firstVisiblePosition
                                || lv.getChildAt(0).getTop() <= topOffset) {
                            topOffset = lv.getChildAt(0).getTop();
                            firstVisiblePosition = lv.getFirstVisiblePosition();
                            isLoadingMore = true;
                            initFragmentPos();
                            onLoadMore();
                        } else {
                            L.e("test", "not in the bottom! -> return ");
                            return;
                        }
                    }

                } else {
                    listEnd = false;
                }
            }
        });
    }

    protected void onRefreshData() {

    }

    protected void onLoadMore() {

    }

    public void onDataLoadedSuccessfully(boolean isRefresh){
        setRefreshState(isRefresh);
    }

    /**
     * Stops the swipe spinner in both cases but clears only the flag for the kind of request that
     * finished, so the wrong argument leaves isLoadingMore set and further load-more blocked.
     */
    public void setRefreshState(boolean isRefresh){
        if (swipeRefreshLayout!=null)
            swipeRefreshLayout.setRefreshing(false);
        if (isRefresh) {
            isRefreshing = false;
        } else {
            isLoadingMore = false;
        }
    }

    public void showErrorLoadingData(boolean isRefresh) {

        // Must run before setRefreshState, which clears the isLoadingMore this check reads; it
        // needs the lv and footerView set up by addLoadMoreFooter.
        if (initialized && isLoadingMore && listEnd) {
            lv.post(new Runnable() {
                @Override
                public void run() {
                    View lastItem = lv.getChildAt(0);
                    // For example, a first child at top -20 and a 60 px footer put that row at 40,
                    // shifting the list down by the footer height so the spinner leaves the
                    // screen.
                    int offset = lastItem.getTop() + footerView.getHeight();

                    lv.smoothScrollToPositionFromTop(lv.getFirstVisiblePosition(), offset);
                }
            });
        }

        setRefreshState(isRefresh);

        if(zeroRecords) {
			zeroRecords = false;
			return;
        }

        // The retry toast is shown only while the network is up, so a failure while offline shows
        // nothing here.
        if (Utils.isNetworkUp())
            MoroToast.makeText(getString(R.string.error_try_again), Toast.LENGTH_SHORT);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
