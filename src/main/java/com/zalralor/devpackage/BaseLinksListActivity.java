/*
 * Shows a list of titled links fetched from a remote URL and opens the tapped one in WebActivity.
 * onCreate builds the themed RecyclerView with an empty adapter, shows the progress view and calls
 * getData, which asks DataAccess for fresh data with this activity as the callback. onDataReady
 * and onDataError post runnables to the handler that fill the list or hide the progress view.
 * onDestroy disables both runnables. Subclasses can override setDefaultTitle, getData,
 * getTypedData and clickItem to reuse this flow.
 */
package com.zalralor.devpackage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.items.BookBuyUrlsModel;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class BaseLinksListActivity extends BaseActivity {
	public static final String DATA = "data";

	private ArrayList<DataRow> links = new ArrayList<DataRow>();

	private View progress;

	private SimpleStringRecyclerViewAdapter listAdapter;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_links_list);

		// LinksActivity is left out of buy-book screen tracking, while every other instance,
		// including this base class, reports BUY_BOOK.
		if (!(this instanceof LinksActivity)) {
			GATrackingHelper.trackScreen(GAScreen.BUY_BOOK);
		}

		findViewById(R.id.window_container).setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		progress = findViewById(R.id.progress_component_large);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		setupRecyclerView(recyclerView);

		setDefaultTitle();
		configToolBar();

		// Progress is shown before the request starts and is hidden again by either the dataReady
		// or the error runnable.
		progress.setVisibility(View.VISIBLE);
		getData();
	}

	protected void setDefaultTitle() {
		// Keeps any title already set and falls back to the links string only when Utils.isEmpty
		// reports it empty.
		title = (Utils.isEmpty(title)) ? getString(R.string.links) :  title;
	}

	private void setupRecyclerView(RecyclerView recyclerView) {
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		// The adapter starts out holding the empty links list, and dataReady later swaps in the
		// fetched list through setItems.
		listAdapter = new SimpleStringRecyclerViewAdapter(links);
		recyclerView.setAdapter(listAdapter);
	}

	protected void getData() {

		// The DATA intent extra is handed to ConfigManager to build the request URL, and this
		// activity is passed as the listener that receives onDataReady or onDataError.
		String dataUrl = ConfigManager.get().getBookExtrasUrl(getIntent().getStringExtra(DATA));

        DataAccess.newInstance().getFreshData(dataUrl, "BookBuyUrls", this);
	}

	private DataReadyRunnable dataReady = new DataReadyRunnable() {
		public void execute() {

		    // getTypedData casts the raw result to BookBuyUrlsModel, so a subclass that fetches
		    // another model type must override it.
		    links = (ArrayList<DataRow>) getTypedData(data).getData();

            listAdapter.setItems(links);
            progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onDataReady(Object data) {
		dataReady.setData(data);
		// The result is handed to the runnable, and the list update is posted to the handler
		// rather than run on the calling thread.
		handler.post(dataReady);
	}

    protected AbstractDataRowModel getTypedData(Object object) {
        return (BookBuyUrlsModel)object;
    }

	private StateCheckRunnable error = new StateCheckRunnable() {
		public void execute() {
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onDataError(Exception error) {
		// An error only hides the progress view, and the list keeps whatever it held, which is
		// empty on the first load.
		handler.post(this.error);
	}


	public class SimpleStringRecyclerViewAdapter
			extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private List<DataRow> values;

		public class VHItem extends RecyclerView.ViewHolder {

			public final View mView;
			public final TextView mTextView;
			public String mBoundString;

			public VHItem(View view) {
				super(view);
				mView = view;
				mTextView = (TextView) view.findViewById(R.id.review_source_tv);
				mTextView.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
			}

			@Override
			public String toString() {
				return super.toString() + " '" + mTextView.getText();
			}
		}

		public SimpleStringRecyclerViewAdapter(List<DataRow> values) {
			this.values = values;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.book_review_item, parent, false);

			ViewBuilder.listViewRow(view, -1);

			return new VHItem(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			// dataItem is final so the click listener below captures this row, and rebinding a
			// recycled holder replaces its earlier listener.
			final DataRow dataItem = values.get(position);
			final VHItem vhItem = (VHItem) holder;
			vhItem.mBoundString = dataItem.getValue(R.string.K_TITLE);
			vhItem.mTextView.setText(vhItem.mBoundString);

			vhItem.mView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            clickItem(dataItem);
                        }
                    });
		}

		@Override
		public int getItemCount() {
			return values.size();
		}

		public void setItems(List<DataRow> values) {
			// The list reference itself is replaced, and notifyDataSetChanged makes every visible
			// row rebind.
			this.values = values;
			notifyDataSetChanged();
		}
	}

	protected void clickItem(DataRow dataItem) {
		// WebActivity receives the row's title and its K_MUSIC_URL value as the title and url
		// extras.
		Intent aIntent = new Intent(context, WebActivity.class);
		aIntent.putExtra("title", dataItem.getValue(R.string.K_TITLE));
		aIntent.putExtra("url", dataItem.getValue(R.string.K_MUSIC_URL));
		startActivity(aIntent);
	}

	@Override
	protected void onDestroy() {
		// Both runnables are disabled before super.onDestroy, because a data or error result can
		// still be posted to the handler after the activity is gone.
		dataReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroy();
	}
}
