/*
 * Shows the items of one section and opens an item's detail on tap. onCreate reads the controller
 * extra, turns it into an item type and picks a view: a ListView with ItemsListAdapter, or a
 * horizontal snapping RecyclerView with CoverflowAdapter for the coverflow variant. It then asks
 * DataAccess for the section feed, with the activity as callback. onDataReady and onDataError post
 * runnables to handler, and itemsReady fills whichever adapter exists. Subclasses can change the
 * url, the section name, the image field and how an item opens.
 */
package com.zalralor.devpackage.items;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.SectionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * An item section (items, speakers or directory): the items of the section's type from the items
 * path, as a list, or as a coverflow in the coverflow variant (SectionHelper tells them apart); a
 * tap opens ItemsDetailActivity with the item's "guid" and the section's "itemType". Extras as the
 * home screen sends them: "controller" (ItemsViewController, SpeakersViewController,
 * DirectoryViewController; SectionHelper gives its item type), "title", "mCategoryId" (optional).
 */
public class DirectoryListActivity extends BaseActivity {
	public static final String TAG = DirectoryListActivity.class.getName();

	protected String controller;
	protected int itemType;

	private View progress;
	private ItemsListAdapter listAdapter;
	private CoverflowAdapter coverflowAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_items_list);
		toolbar = findViewById(R.id.toolbar);
		ViewBuilder.toolBar(toolbar, Utils.isEmpty(title) ? "" : title, R.string.ic_arrow_back, this);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		progress = findViewById(R.id.progress_component_large);

		// controller must be set before getSectionItemType runs, because that method reads it, and
		// the item type then goes into the list url.
		controller = extras == null ? null : extras.getString("controller");
		itemType = getSectionItemType();

		ListView listView = (ListView) findViewById(android.R.id.list);
		// Exactly one of listAdapter and coverflowAdapter is created here, and itemsReady relies
		// on that to know which one to fill.
		if (SectionHelper.isCoverflowItem(getClass())) {
			listView.setVisibility(View.GONE);
			RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
			recyclerView.setVisibility(View.VISIBLE);
			recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
			new LinearSnapHelper().attachToRecyclerView(recyclerView);
			coverflowAdapter = new CoverflowAdapter();
			recyclerView.setAdapter(coverflowAdapter);
		} else {
			listAdapter = new ItemsListAdapter(this);
			ViewBuilder.listView(listView, listAdapter, null);
		}

		// The spinner stays visible until itemsReady or noItems hides it.
		progress.setVisibility(View.VISIBLE);
		DataAccess.newInstance().getData(getListUrl(), getSection(), this);
	}

	@Override
	protected void onDestroy() {
		// Both runnables are turned off before teardown, because the feed may answer after the
		// activity is gone and both of them touch its views.
		itemsReady.setEnabled(false);
		noItems.setEnabled(false);
		super.onDestroy();
	}

	/** The section's item type (1 items, 5 speakers, 6 directory); items when no controller came. */
	protected int getSectionItemType() {
		return Utils.isEmpty(controller) ? 1 : SectionHelper.getItemType(controller);
	}

	protected String getListUrl() {
		// With no category id the url asks for category "0". For example, a speakers section with
		// no mCategoryId calls getItemsUrl(5, "0").
		return confMan.getItemsUrl(itemType, Utils.isEmpty(categoryId) ? "0" : categoryId);
	}

	/** The DataAccess section of the list feed. */
	protected String getSection() {
		return "Items";
	}

	/** The picture of a row. */
	protected String getImageUrl(DataRow row) {
		return row.getValue(R.string.K_IMG);
	}

	/** Opens the item's detail. */
	protected void openItem(DataRow row) {
		Intent intent = new Intent(this, ItemsDetailActivity.class);
		// guid and itemType together tell the detail screen which item to load and of what kind.
		intent.putExtra("guid", row.getValue(R.string.K_GUID));
		intent.putExtra("itemType", itemType);
		intent.putExtra("title", row.getValue(R.string.K_TITLE));
		startActivity(intent);
	}

	@Override
	public void onDataReady(Object data) {
		// The data is stored on the runnable before posting, so that the views are touched only
		// when the handler runs it.
		itemsReady.setData(data);
		handler.post(itemsReady);
	}

	@Override
	public void onDataError(Exception e) {
		// A "Zero Records" message means an empty section, which only hides the spinner. Any other
		// failure, including a null message, posts the shared error runnable.
		handler.post("Zero Records".equals(e.getMessage()) ? noItems : error);
	}

	private final DataReadyRunnable itemsReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			progress.setVisibility(View.GONE);
			List<DataRow> rows = ((ItemsModel) data).getData();
			// A null listAdapter means onCreate built the coverflow, so the else branch fills
			// coverflowAdapter.
			if (listAdapter != null) {
				listAdapter.setItems(rows);
			} else {
				coverflowAdapter.setItems(rows);
			}
			initialized = true;
		}
	};

	private final DataReadyRunnable noItems = new DataReadyRunnable() {
		@Override
		public void execute() {
			progress.setVisibility(View.GONE);
		}
	};

	/** The covers, side by side. */
	private class CoverflowAdapter extends RecyclerView.Adapter<CoverflowAdapter.CoverHolder> {
		private final List<DataRow> rows = new ArrayList<>();

		/**
		 * The rows are copied into the adapter's own list, so later changes to the caller's list
		 * don't show until setItems is called again.
		 */
		void setItems(List<DataRow> items) {
			rows.clear();
			rows.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public CoverHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new CoverHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.coverflow_item, parent, false));
		}

		@Override
		public void onBindViewHolder(CoverHolder holder, int position) {
			final DataRow row = rows.get(position);
			ViewBuilder.contentTitleText(holder.title, row.getValue(R.string.K_TITLE));
			String imageUrl = getImageUrl(row);
			// With no picture url the placeholder is shown at once, and a url that fails to load
			// falls back to the same placeholder through error().
			if (Utils.isEmpty(imageUrl)) {
				holder.image.setImageResource(Utils.getPlaceholderId());
			} else {
				Glide.with(DirectoryListActivity.this).load(imageUrl).centerCrop().error(Utils.getPlaceholderId())
						.diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
			}
			// A new listener is set on every bind and captures this position's row, so a recycled
			// holder opens the row it now shows.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openItem(row);
				}
			});
		}

		@Override
		public int getItemCount() {
			return rows.size();
		}

		class CoverHolder extends RecyclerView.ViewHolder {
			final ImageView image;
			final TextView title;

			CoverHolder(View view) {
				super(view);
				image = (ImageView) view.findViewById(R.id.image);
				title = (TextView) view.findViewById(R.id.title);
			}
		}
	}
}
