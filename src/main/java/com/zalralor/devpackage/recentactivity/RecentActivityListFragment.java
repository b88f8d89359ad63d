/*
 * Loads the recent-activity feed page by page for one tab type and feeds one growing row list to
 * the adapter that type selects. Requests go through DataAccess with this fragment as the
 * callback. Each callback only stores the model or error together with its page in pageReady or
 * pageError and posts that runnable to handler, where the list is changed. currPage tracks the
 * last page shown. lastPageLoaded stops further load-more requests once a later page comes back
 * empty or as zero records.
 */
package com.zalralor.devpackage.recentactivity;

import android.os.Bundle;
import android.view.View;

import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the recent activity: the official or the fans' part of the recent-activity feed, a
 * page at a time (the next page loads at the list's end, a pull loads the first afresh); the
 * row adapter opens what a row links to.
 */
public class RecentActivityListFragment extends AbstractListFragment {
	public static final String TYPE = "type";

	private AbstractListAdapter adapter;
	private final List<DataRow> rows = new ArrayList<>();
	private String type;
	private boolean lastPageLoaded;

	/** The tab of RecentActivityModel.OFFICIAL or USERS. */
	public static RecentActivityListFragment newInstance(String type) {
		Bundle args = new Bundle();
		args.putString(TYPE, type);
		RecentActivityListFragment fragment = new RecentActivityListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing extras bundle or a missing TYPE falls back to the official tab.
		type = extras == null ? RecentActivityModel.OFFICIAL : extras.getString(TYPE, RecentActivityModel.OFFICIAL);
		lv = getListView();
		// Any type other than OFFICIAL, including USERS, gets the user adapter, and that adapter
		// also serves as the item click listener.
		adapter = RecentActivityModel.OFFICIAL.equals(type)
				? new RecentActivityOfficialListAdapter(getActivity())
				: new RecentActivityUserListAdapter(getActivity());
		addLoadMoreFooter();
		setListAdapter(adapter);
		lv.setOnItemClickListener(adapter);
		lv.setDivider(listDivider);
		progress.setVisibility(View.VISIBLE);
		// The first load uses getData, which passes no page, so the single-argument callbacks
		// below report its result as page 1.
		load(1, false);
	}

	@Override
	public void onDestroyView() {
		// Both runnables are disabled so that a result arriving after the view is torn down is not
		// applied to it.
		pageReady.setEnabled(false);
		pageError.setEnabled(false);
		super.onDestroyView();
	}

	private void load(int page, boolean fresh) {
		// serviceUrl is set to the url of the requested page before either request starts.
		serviceUrl = confMan.getRecentActivityUrl(page);
		if (fresh) {
			DataAccess.newInstance().getFreshData(serviceUrl, AppSections.RECENT_ACTIVITY, this, page);
		} else {
			DataAccess.newInstance().getData(serviceUrl, AppSections.RECENT_ACTIVITY, this);
		}
	}

	@Override
	protected void onRefreshData() {
		load(1, true);
	}

	@Override
	protected void onLoadMore() {
		// Once the end has been reached, no request is made and only the refresh state is cleared.
		if (lastPageLoaded) {
			setRefreshState(false);
			return;
		}
		// Example: with pages 1 and 2 shown, currPage is 2, so this asks for page 3.
		load(currPage + 1, true);
	}

	@Override
	public void onDataReady(Object dataModel) {
		onDataReady(dataModel, AppSections.RECENT_ACTIVITY, 1);
	}

	@Override
	public void onDataReady(Object dataModel, String section, Object page) {
		// The page travels with the model so that pageReady knows whether to replace the rows or
		// append to them.
		pageReady.setData(new Object[] { dataModel, page });
		handler.post(pageReady);
	}

	@Override
	public void onDataError(Exception e) {
		onDataError(e, AppSections.RECENT_ACTIVITY, 1);
	}

	@Override
	public void onDataError(Exception e, String section, Object page) {
		pageError.setData(new Object[] { e, page });
		handler.post(pageError);
	}

	private final DataReadyRunnable pageReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			RecentActivityModel model = (RecentActivityModel) ((Object[]) data)[0];
			int page = (Integer) ((Object[]) data)[1];
			List<DataRow> found = model.getRecentActivity(type);
			// Page 1, from the first load or a pull, replaces the rows. If the end had been
			// reached, the footer is added back and load-more works again.
			if (page == 1) {
				rows.clear();
				if (lastPageLoaded) {
					lastPageLoaded = false;
					lv.addFooterView(footerView, null, false);
				}
			}
			rows.addAll(found);
			adapter.setItems(rows);
			// An empty later page marks the end. An empty first page is shown as an empty list and
			// sets currPage to 1.
			if (page > 1 && found.isEmpty()) {
				endOfList();
			} else {
				currPage = page;
			}
			progress.setVisibility(View.GONE);
			initialized = true;
			// The flag tells the base class whether the first page was loaded.
			onDataLoadedSuccessfully(page == 1);
		}
	};

	private final DataReadyRunnable pageError = new DataReadyRunnable() {
		@Override
		public void execute() {
			Exception e = (Exception) ((Object[]) data)[0];
			int page = (Integer) ((Object[]) data)[1];
			progress.setVisibility(View.GONE);
			// an empty page is the end of the feed, not a failure to report
			zeroRecords = "Zero Records".equals(e.getMessage());
			// A zero-records reply on page 1 does not mark the end, so a later pull can still
			// load. showErrorLoadingData is told whether the failed page was the first.
			if (zeroRecords && page > 1) {
				endOfList();
			}
			showErrorLoadingData(page == 1);
		}
	};

	/** No more pages: the loading footer goes and the list's end asks for none. */
	private void endOfList() {
		lastPageLoaded = true;
		lv.removeFooterView(footerView);
	}
}
