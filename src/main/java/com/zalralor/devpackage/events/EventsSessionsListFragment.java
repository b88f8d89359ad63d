/*
 * Shows the tours of one type, grouped by day under sticky date headers. newInstance stores the
 * type and category in the arguments, and onAttach reads the type back. onActivityCreated builds
 * the recycler with its header decoration and calls getTours. getTours feeds the toursReady
 * runnable from the my-tours fetch for type 2, from the hosting EventsListActivity's model for the
 * other types, or with null when no ids are saved. toursReady groups the rows with groupByDay and
 * hands them to EventsSessionsListAdapter. A tap opens EventDetailActivity for result through the
 * activity, and deleteMyEvent edits the saved ids and reloads the list.
 */
package com.zalralor.devpackage.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractFragment;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sessions tab of EventsSessionsListActivity: the tours of one type grouped by day under sticky
 * date headers. Type 2 lists the user's saved sessions (pref myEvents, from the my-tours path);
 * the other types read the hosting activity's model. A tap opens the session's detail for result.
 */
public class EventsSessionsListFragment extends AbstractFragment implements EventsSessionsListAdapter.OnChildClickInterface {

	public static final String TAG = EventsSessionsListFragment.class.getName();

	private int type;
	private EventsSessionsListAdapter listAdapter;
	private RelativeLayout emptyView;
	private List<DataRow> tours = new ArrayList<>();
	/**
	 * These are the comma-separated ids last read from the preference by getTours. deleteMyEvent
	 * edits this copy, so getTours must have run for type 2 before any delete.
	 */
	private String myEventIds = "";

	public static Fragment newInstance(String categoryId, int type) {
		EventsSessionsListFragment fragment = new EventsSessionsListFragment();
		Bundle args = new Bundle();
		// The type is stored as a Serializable Integer; getInt in onAttach reads that boxed value
		// back. Without extras the type keeps its default of 0, past.
		args.putSerializable("type", type);
		args.putSerializable("mCategoryId", categoryId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		if (extras != null) {
			type = extras.getInt("type");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.recycler_empty_view, container, false);
		progress = (RelativeLayout) view.findViewById(R.id.progress_component_large);
		// The runnable is enabled again for each new view, because onDestroyView disables it.
		toursReady.setEnabled(true);
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		ViewBuilder.recyclerView(recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		listAdapter = new EventsSessionsListAdapter(this);
		recyclerView.setAdapter(listAdapter);
		final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(listAdapter);
		recyclerView.addItemDecoration(headersDecor);
		listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				// The decoration caches the header views it has drawn. Every full data change
				// clears that cache, otherwise headers from the old days would stay on screen.
				headersDecor.invalidateHeaders();
			}
		});
		getTours();
	}

	@Override
	public void onDestroyView() {
		toursReady.setEnabled(false);
		super.onDestroyView();
	}

	public void getTours() {
		// The spinner shows only on the first load. Later reloads, such as the one after
		// deleteMyEvent, keep the current list visible.
		if (!initialized) {
			progress.setVisibility(View.VISIBLE);
		}
		if (type == EventModel.TYPE_MINE) {
			myEventIds = prefMan.getString(PreferenceManager.PREFERENCE_MY_EVENTS, "");
			if (Utils.isEmpty(myEventIds)) {
				// With no saved ids there is nothing to fetch. toursReady runs directly on the
				// calling thread with null, which leads to the empty view.
				toursReady.setData(null);
				toursReady.run();
			} else {
				serviceUrl = confMan.getMyToursUrl(myEventIds);
				DataAccess.newInstance().getFreshData(serviceUrl, AppSections.TOUR, this);
			}
		} else {
			EventModel model = ((EventsListActivity) getActivity()).getTourDataModel();
			// The other types filter the activity's model. If no model exists yet, the call
			// returns and the spinner stays up.
			if (model == null) {
				return;
			}
			toursReady.setData(model.getToursByType(type));
			handler.post(toursReady);
		}
	}

	private final DataReadyRunnable toursReady = new DataReadyRunnable() {
		@Override
		public void execute() {
			// Null data becomes an empty list, so the empty-view check and the grouping never see
			// null.
			tours = data == null ? new ArrayList<DataRow>() : (List<DataRow>) data;
			// Only My Events has an empty view; an empty past or upcoming list simply shows no
			// rows.
			if (tours.isEmpty() && type == EventModel.TYPE_MINE) {
				showEmptyView();
			} else if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
			progress.setVisibility(View.GONE);
			listAdapter.setItems(groupByDay(tours));
			initialized = true;
		}
	};

	/**
	 * The rows grouped by their day (the date of kTimestamp, else kLongdate), days in the order
	 * first met; each group's limit is the running count of rows.
	 */
	static ArrayList<DayEvents> groupByDay(List<DataRow> rows) {
		// A LinkedHashMap keeps days in the order they are first met, so the input order decides
		// the order of the days. Rows of one day that are far apart in the input still end up in
		// one group.
		Map<String, List<DataRow>> days = new LinkedHashMap<>();
		for (DataRow row : rows) {
			String day = DateUtil.getDateTimeFormatted(row.getValue(R.string.K_TIMESTAMP), "yyyy-MM-dd");
			// A row whose timestamp yields no date is keyed by its long date text instead, so it
			// groups only with rows that have identical text.
			if (TextUtils.isEmpty(day)) {
				day = row.getValue(R.string.K_LONGDATE);
			}
			List<DataRow> dayRows = days.get(day);
			if (dayRows == null) {
				dayRows = new ArrayList<>();
				days.put(day, dayRows);
			}
			dayRows.add(row);
		}
		ArrayList<DayEvents> result = new ArrayList<>();
		int limit = 0;
		for (List<DataRow> dayRows : days.values()) {
			// For days of 3, 1 and 2 rows the limits are 3, 4 and 6, each the exclusive end of
			// that day in the flat list.
			limit += dayRows.size();
			result.add(new DayEvents(dayRows, limit));
		}
		return result;
	}

	@Override
	public void onDataReady(final Object serviceData) {
		// Rows from the my-tours fetch are shown as they arrive, without going through
		// getToursByType.
		toursReady.setData(((EventModel) serviceData).getData());
		handler.post(toursReady);
	}

	@Override
	public void onDataError(final Exception exception) {
		// On a failed fetch only the spinner is hidden, and the list keeps whatever it showed
		// before.
		handler.post(hideProgress);
	}

	@Override
	public void onChildClick(DataRow row) {
		Intent intent = new Intent(context, EventDetailActivity.class);
		intent.putExtra("title", this.title);
		intent.putExtra("guid", row.getValue(R.string.K_GUID));
		// This is the row's index in the flat tours list, or -1 if the row is not in it.
		intent.putExtra("position", tours.indexOf(row));
		intent.putExtra("initiator", AppSections.TOUR);
		// The detail is started through the activity, so the activity's onActivityResult receives
		// the RESULT_OK and itemId that EventDetailActivity sets on a cancel.
		getActivity().startActivityForResult(intent, EventsListActivity.REQUEST_CODE_CANCEL_GOING);
	}

	/**
	 * Takes the session out of the saved ids, stores them and reloads the list.
	 */
	public void deleteMyEvent(final String guid) {
		// The id string is split on commas and the first whole entry equal to guid is removed, so
		// "a,b,c" minus "b" is stored as "a,c".
		List<String> ids = new ArrayList<>(Arrays.asList(myEventIds.split(",")));
		ids.remove(guid);
		myEventIds = TextUtils.join(",", ids);
		prefMan.setString(PreferenceManager.PREFERENCE_MY_EVENTS, myEventIds);
		// Only an EventsListActivity host is told to refresh its own copy of the ids.
		if (getActivity() instanceof EventsListActivity) {
			((EventsListActivity) getActivity()).updateEventIds();
		}
		getTours();
	}

	private void showEmptyView() {
		// The empty view's texts, colours and icon are set only the first time it is shown; later
		// calls just make it visible.
		if (emptyView == null) {
			int textColor = ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);
			emptyView = (RelativeLayout) view.findViewById(R.id.container);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(getString(R.string.empty_my_events_title));
			title.setTextColor(textColor);
			TextView body = (TextView) view.findViewById(R.id.body);
			body.setText(getString(R.string.empty_my_events_body));
			body.setTextColor(textColor);
			TextView icon = (TextView) view.findViewById(R.id.icon_tv);
			icon.setText(R.string.ic_calendar);
			icon.setTextColor(textColor);
			icon.setTypeface(FontIcon.iconTypeface);
		}
		emptyView.setVisibility(View.VISIBLE);
	}
}
