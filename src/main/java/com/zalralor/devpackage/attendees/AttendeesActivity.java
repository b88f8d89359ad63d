/*
 * Lists attendees in a RecyclerView with sticky headers by last-name initial, plus a search box
 * that filters the list. onCreate sets up the toolbar, search view and adapter before getAttendees
 * asks DataAccess for the data, with this activity as listener. onDataReady hands the result to
 * attendeesReady, which runs through handler to store the full list, show it, hide the progress
 * view and put the count in the title. Each query change runs the adapter's Filter over that full
 * list and replaces the adapter items, and a data observer rebuilds the sticky headers. Rows with
 * a music URL or Twitter handle open WebActivity.
 */
package com.zalralor.devpackage.attendees;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.WebActivity;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.SearchViewFormatter;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

public class AttendeesActivity extends BaseActivity {

	private View progress;
	private SearchView search;
	private AttendeesHeadersAdapter adapter;
	/**
	 * Full unfiltered list: the filter always searches this, while the adapter holds whatever
	 * subset is shown. It starts empty, so setupRecyclerView adds nothing until data arrives.
	 */
	private List<DataRow> attendees = new ArrayList<>();
	private TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_links_list);
		GATrackingHelper.trackScreen(GAScreen.ATTENDEES);
		ViewBuilder.backgroundStyle(findViewById(R.id.window_container));
		title = Utils.isEmpty(title) ? getString(R.string.attendees) : title;
		configToolBar();
		setSearchView();
		titleView = getTitleTextView();
		progress = findViewById(R.id.progress_component_large);
		// Stays visible until attendeesReady runs; onDataError does not hide it here.
		progress.setVisibility(View.VISIBLE);
		// The adapter must exist before getAttendees, since attendeesReady and the query listener
		// both use it.
		setupRecyclerView();
		getAttendees();
	}
	
	@Override
	protected void onDestroy() {
		// A late onDataReady can still post attendeesReady; it is switched off before the views
		// are torn down.
		attendeesReady.setEnabled(false);
		super.onDestroy();
	}

	public void setSearchView() {
		// Without a toolbar or a search view in it, the screen runs with no search at all.
		if(toolbar == null) {
			return;
		}
		search =  ((SearchView)toolbar.findViewById(R.id.search_view));
		if(search == null) {
			return;
		}
		search.setVisibility(View.VISIBLE);
		search.setQueryHint(getString(R.string.search));
		int titleColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR);
		int iconColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR);
		new SearchViewFormatter()
				.setSearchBackGroundColorResource(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR))
				.setInsideSearchIconVisible(false)
				.setSearchTextColorResource(titleColor)
				.setSearchHintColorResource(Color.argb(126, Color.red(titleColor), Color.green(titleColor), Color.blue(titleColor)))
				.setSearchCloseColorResource(iconColor)
				.setSearchIconOutsideColorResource(iconColor)
				.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
				.format(search);
		search.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// While typing, the search view takes the full toolbar width and the title is
				// hidden; losing focus restores both.
				if(hasFocus) {
					titleView.setVisibility(View.GONE);
					ViewGroup.LayoutParams layout = search.getLayoutParams();
					layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
					search.setLayoutParams(layout);
					GATrackingHelper.trackAttendeesSearch();
				} else {
					titleView.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams layout = search.getLayoutParams();
					layout.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					search.setLayoutParams(layout);
				}
			}
		});
		search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Every keystroke re-filters the full list; adapter is already set because
				// setupRecyclerView ran in onCreate.
				adapter.getFilter().filter(newText);
				return false;
			}
		});

	}

	public void setupRecyclerView() {
		RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		ViewBuilder.backgroundStyle(mRecyclerView);
		adapter = new AttendeesHeadersAdapter();
		adapter.addAll(attendees);
		mRecyclerView.setAdapter(adapter);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
		StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
		mRecyclerView.addItemDecoration(headersDecor);
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				// Sticky headers are cached by the decoration; without this reset, a filtered list
				// would keep the earlier letters.
				headersDecor.invalidateHeaders();
			}
		});
	}

	private void getAttendees() {
		// The URL depends on categoryId; DataAccess answers through onDataReady or onDataError on
		// this activity.
		serviceUrl = confMan.getAttendeesUrl(categoryId);
		DataAccess.newInstance().getData(serviceUrl, AppSections.ATTENDEES, this);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		attendeesReady.setData(data);
		handler.post(attendeesReady);
	}

	private DataReadyRunnable attendeesReady = new DataReadyRunnable() {

		@Override
		public void execute() {
			// data must be an AttendeesModel; any other type fails this cast.
			AttendeesModel model = (AttendeesModel) data;
			// Replaces the full list and shows all of it, so any filtered view is dropped; the
			// count is the full total.
			attendees = model.getData();
			adapter.setItems(attendees);
			progress.setVisibility(View.GONE);
			appendCount(attendees.size());
		}
	};

	private class AttendeesHeadersAdapter extends AttendeesAdapter<RecyclerView.ViewHolder>
			implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>, Filterable {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.attendee_list_item, parent, false);
			return new VHItem(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			DataRow row = getItem(position);
			VHItem vh = (VHItem) holder;
			String linkUrl = row.getValue(R.string.K_MUSIC_URL);
			String twitterProfile = row.getValue(R.string.K_TWITTER);
			if (!Utils.isEmpty(linkUrl) || !Utils.isEmpty(twitterProfile)) {
				ViewBuilder.listViewRow(vh.view, -1);
				vh.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Utils.isNetworkUp()) {
							MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
							return;
						}
						String targetUrl = linkUrl;
						if (!Utils.isEmpty(twitterProfile)) {
							StringBuffer sb = new StringBuffer("http://www.twitter.com");
							sb.append("/").append(twitterProfile);
							targetUrl = sb.toString();
						}
						Intent intent = new Intent(context, WebActivity.class);
						intent.putExtra("url", targetUrl);
						startActivity(intent);
					}
				});
			} else {
				// Holders are recycled, so the previous row's listener must be removed here or
				// this row would open that row's link.
				vh.view.setOnClickListener(null);
				vh.view.setClickable(false);
			}
			String firstName = row.getValue(R.string.K_FIRST_NAME);
			// Name is first name, then a space and last name: "Ann" and "Lee" give "Ann Lee",
			// while a last name alone gives " Lee".
			StringBuffer sb = new StringBuffer("");
			if (!Utils.isEmpty(firstName)) {
				sb.append(firstName);
			}
			String lastName = row.getValue(R.string.K_LAST_NAME);
			if (!Utils.isEmpty(lastName)) {
				sb.append(" ");
				sb.append(lastName);
			}
			ViewBuilder.contentTitleText(vh.titleTv, sb.toString());
			String companyName = row.getValue(R.string.K_COMPANY);
			if (Utils.isEmpty(companyName)) {
				vh.subTitleTv.setVisibility(View.GONE);
			} else {
				vh.subTitleTv.setVisibility(View.VISIBLE);
				ViewBuilder.subtitleText(vh.subTitleTv, companyName);
			}
			String countryCode = row.getValue(R.string.K_COUNTRY);
			if (Utils.isEmpty(countryCode)) {
				vh.image.setVisibility(View.GONE);
			} else {
				vh.image.setVisibility(View.VISIBLE);
				// Flags come from confMan by country code and are kept in both memory and disk
				// caches, so repeated codes load once.
				Glide.with(AttendeesActivity.this)
					.load(confMan.getFlagUrl(countryCode))
					.centerCrop()
					.crossFade()
					.skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(vh.image);
			}
		}

		@Override
		public long getHeaderId(int position) {
			String lastName = getItem(position).getValue(R.string.K_LAST_NAME);
			// Header id is the upper-cased first letter's char code, e.g. "smith" gives 'S' (83);
			// empty last names share 32, the space code. The decoration gives adjacent rows with
			// the same id one header.
			return TextUtils.isEmpty(lastName) ? 32L : Character.toUpperCase(lastName.charAt(0));
		}

		@Override
		public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.view_header_attendees, parent, false);
			return new VHHeader(view);
		}

		@Override
		public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
			VHHeader vh = (VHHeader) holder;
			String lastName = getItem(position).getValue(R.string.K_LAST_NAME);
			if (TextUtils.isEmpty(lastName)) {
				vh.label.setText("");
			} else {
				// Same letter as getHeaderId; the group with empty last names gets a blank label.
				vh.label.setText(String.valueOf(Character.toUpperCase(lastName.charAt(0))));
			}
			// No divider above the first section.
			vh.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		}

		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults fResults = new FilterResults();
					List<DataRow> results = new ArrayList<>();
					// Trimmed, lower-cased substring match on first name, last name or company; an
					// empty query matches every row, so clearing the box shows the full list
					// again.
					String finalWord = constraint.toString().trim().toLowerCase();
					for (int i = 0; i < attendees.size(); i++) {
						DataRow data = attendees.get(i);
						String firstName = data.getValue(R.string.K_FIRST_NAME).toLowerCase();
						String lastName = data.getValue(R.string.K_LAST_NAME).toLowerCase();
						String company = data.getValue(R.string.K_COMPANY).toLowerCase();
						if (firstName.contains(finalWord) ||
							lastName.contains(finalWord) ||
							company.contains(finalWord)) {
							results.add(data);
						}
					}
					fResults.count = results.size();
					fResults.values = results;
					return fResults;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Replaces the shown items with the filtered list; notifyDataSetChanged also
					// triggers the header reset registered in setupRecyclerView.
					setItems((List<DataRow>) results.values);
					notifyDataSetChanged();
				}
			};
		}

		/**
		 * Styling is applied once, when the holder is created, so bound headers need only text and
		 * divider visibility.
		 */
		public class VHHeader extends RecyclerView.ViewHolder {
			public final View view;
			public final TextView label;
			public final ImageView divider;

			public VHHeader(View view) {
				super(view);
				this.view = view;
				label = (TextView) view.findViewById(R.id.label);
				divider = (ImageView) view.findViewById(R.id.divider);
				ViewBuilder.backgroundStyle(this.view);
				ViewBuilder.sectionTextMedium(label);
				ViewBuilder.sectionDelimiter(divider);
			}
		}

		public class VHItem extends RecyclerView.ViewHolder {
			public final View view;
			public final ImageView image;
			public final TextView titleTv;
			public final TextView subTitleTv;

			public VHItem(View view) {
				super(view);
				this.view = view;
				image = (ImageView) view.findViewById(R.id.image);
				titleTv = (TextView) view.findViewById(R.id.title);
				subTitleTv = (TextView) view.findViewById(R.id.sub_title);
			}
		}
	}


	private void appendCount(int size) {
		// Title always counts the full list, not the filtered rows.
		titleView.setText(Strings.appendCount(title, size));
	}
	

	@Override
	public void onBackPressed() {
		View view = this.getCurrentFocus();
		// Hides the soft keyboard before leaving so it does not stay open over the previous
		// screen.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		super.onBackPressed();
	}
	
}
