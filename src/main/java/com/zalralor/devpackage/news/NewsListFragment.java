/*
 * Adds the featured image as a header, then loads one list type through DataAccess with this
 * fragment as the listener. Replies reach the main thread through newsReady or newsError.
 * Pull-to-refresh calls onRefreshData, which runs load(true) to fetch fresh data instead of the
 * regular getData path. A tap subtracts the header count before indexing the adapter, then loads
 * the detail with a separate listener that posts detailReady or detailError. onDestroyView
 * disables both list runnables so late replies do not touch the views.
 */
package com.zalralor.devpackage.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;

/**
 * One tab of the news screen: the entries of one list type of the news path (the featured image
 * above them), pulled down to load afresh. A tap loads the entry's detail (news detail path) and
 * shows its text in the in-app browser.
 */
public class NewsListFragment extends AbstractListFragment {
	/**
	 * The argument key for the list type: newInstance writes it and onActivityCreated reads it.
	 */
	public static final String LIST_TYPE = "listType";

	private NewsListAdapter adapter;
	private ImageView featuredImage;
	private int listType;

	/** The tab of the given list type (1 news, 2 tweets); the category comes with the arguments. */
	public static NewsListFragment newInstance(int listType, String categoryId) {
		Bundle args = new Bundle();
		args.putInt(LIST_TYPE, listType);
		args.putString("mCategoryId", categoryId);
		NewsListFragment fragment = new NewsListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A missing argument bundle or key defaults to 1, the news list.
		listType = extras == null ? 1 : extras.getInt(LIST_TYPE, 1);
		lv = getListView();
		featuredImage = new ImageView(getActivity());
		featuredImage.setAdjustViewBounds(true);
		featuredImage.setVisibility(View.GONE);
		// Added before setListAdapter, which older ListView versions require. It is added as not
		// selectable, yet it still shifts item positions by one; onItemClick subtracts that shift.
		lv.addHeaderView(featuredImage, null, false);
		adapter = new NewsListAdapter(getActivity());
		setListAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setDivider(listDivider);
		progress.setVisibility(View.VISIBLE);
		load(false);
	}

	@Override
	public void onDestroyView() {
		// Both runnables are disabled because a list reply can still be posted after the view is
		// gone.
		newsReady.setEnabled(false);
		newsError.setEnabled(false);
		super.onDestroyView();
	}

	private void load(boolean fresh) {
		// serviceUrl is rebuilt on every load, including refreshes, from the current listType and
		// categoryId.
		serviceUrl = confMan.getNewsUrl(listType, categoryId);
		if (fresh) {
			// A refresh asks for fresh data; the first load uses getData.
			DataAccess.newInstance().getFreshData(serviceUrl, AppSections.NEWS, this);
		} else {
			DataAccess.newInstance().getData(serviceUrl, AppSections.NEWS, this);
		}
	}

	@Override
	protected void onRefreshData() {
		load(true);
	}

	@Override
	public void onDataReady(Object dataModel) {
		newsReady.setData(dataModel);
		handler.post(newsReady);
	}

	@Override
	public void onDataError(Exception e) {
		newsError.setData(e);
		handler.post(newsError);
	}

	private final DataReadyRunnable newsReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			NewsModel model = (NewsModel) data;
			adapter.setItems(model.getData());
			String featured = model.getFeaturedImageUrl();
			// The header becomes visible only when the reply carries a featured image url.
			if (!Utils.isEmpty(featured)) {
				featuredImage.setVisibility(View.VISIBLE);
				Glide.with(NewsListFragment.this).load(featured).diskCacheStrategy(DiskCacheStrategy.ALL).into(featuredImage);
			}
			progress.setVisibility(View.GONE);
			initialized = true;
			onDataLoadedSuccessfully(true);
		}
	};

	private final DataReadyRunnable newsError = new DataReadyRunnable() {
		@Override
		public void execute() {
			progress.setVisibility(View.GONE);
			// an empty list is no failure to report
			zeroRecords = "Zero Records".equals(((Exception) data).getMessage());
			showErrorLoadingData(true);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: with the one header, a tap at list position 3 reads adapter row 2. The bounds
		// check drops the header itself (row -1) and any position past the last row.
		int row = position - ((ListView) parent).getHeaderViewsCount();
		if (row < 0 || row >= adapter.getCount()) {
			return;
		}
		String guid = ((DataRow) adapter.getItem(row)).getValue(R.string.K_GUID);
		// A separate listener object, so detail replies go to detailReady and detailError rather
		// than to the fragment's own list callbacks.
		DataAccess.newInstance().getData(confMan.getNewsDetailUrl(guid), AppSections.NEWS_DETAIL, new OnDataReadyAdapter() {
			@Override
			public void onDataReady(Object data) {
				detailReady.setData(data);
				handler.post(detailReady);
			}

			@Override
			public void onDataError(Exception e) {
				handler.post(detailError);
			}
		});
	}

	private final DataReadyRunnable detailReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			// The reply can arrive after the fragment is detached. Without an activity there is
			// nothing to build the intent from.
			if (getActivity() == null) {
				return;
			}
			DataRow entry = ((NewsModel) data).getFirst();
			String description = entry.getValue(R.string.K_DESCRIPTION);
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("title", entry.getValue(R.string.K_TITLE));
			// WebHelper wraps the description differently online and offline. The network is
			// checked when the reply arrives, not at the moment of the tap.
			intent.putExtra("html", Utils.isNetworkUp() ? WebHelper.constructWebDetail(description)
					: WebHelper.constructOfflineWebDetail(description));
			startActivity(intent);
		}
	};

	private final Runnable detailError = new Runnable() {
		@Override
		public void run() {
			MoroToast.makeText(R.string.unable_connect, Toast.LENGTH_SHORT, 215132);
		}
	};
}
