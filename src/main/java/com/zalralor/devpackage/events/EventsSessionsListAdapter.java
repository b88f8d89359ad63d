/*
 * Shows events grouped by day in a RecyclerView with sticky date headers, mapping each flat list
 * position to a group and a row within it. Each DayEvents group carries getPositionLimitInGroup,
 * the exclusive end of its rows in the flat list. So the last group's limit is the item count, the
 * limit doubles as the header id shared by a group's rows, and a group's first position is its
 * limit minus its size. Rows show the start time with a short time-zone name, then the title or
 * city, and clicks go to the supplied listener.
 */
package com.zalralor.devpackage.events;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.TimeZone;

public class EventsSessionsListAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

	/**
	 * Groups in display order with rising position limits; null until setItems is called.
	 */
	protected ArrayList<DayEvents> items;
	/**
	 * Receives the row of a clicked event.
	 */
	private OnChildClickInterface onChildClickInterface;
	
	public EventsSessionsListAdapter(OnChildClickInterface onChildClickInterface) {
		this.onChildClickInterface = onChildClickInterface;
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.expandable_list_group_item_row, parent, false);
		ViewBuilder.backgroundStyle(v);
		return new DateViewHolder(v);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sessions_item_row, parent, false);
		ViewBuilder.listViewRow(v, -1);
		
		return new EventViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
		final DataRow row = getChildDataRow(i);
		if(null == row) {
			return;
		}
		final EventViewHolder viewHolder = (EventViewHolder)holder;
		// TimeZone.getTimeZone returns GMT for an id it does not know, so the suffix then reads
		// GMT.
		TimeZone timeZone = TimeZone.getTimeZone(row.getValue(R.string.K_TIMEZONE));
		viewHolder.text.setText(EventModel.getShowtime(row) + " " + timeZone.getDisplayName(false, TimeZone.SHORT) );
		viewHolder.text.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		
		// Falls back to the city when the title is empty.
		viewHolder.subText.setText( TextUtils.isEmpty(row.getValue(R.string.K_TITLE)) ? row.getValue(R.string.K_CITY) : row.getValue(R.string.K_TITLE) );
		viewHolder.subText.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));

		viewHolder.listView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener gets the same DataRow that was bound to this row.
				onChildClickInterface.onChildClick(row);
			}
		});
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int i) {
		DataRow row = getParentDataRow(i);
		if (null == row) {
			return;
		}
		DateViewHolder viewHolder = (DateViewHolder) holder;
		String date = row.getValue(R.string.K_LONGDATE);
		if (!Utils.isEmpty(date)) {
			viewHolder.text.setText(date);
		}

		// The header above position 0 shows no divider.
		viewHolder.divider.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
	}

	/**
	 * Returns a child corresponding to the items list position i.e.
	 * all children in all groups are mapped on [0..total-1] dimension
	 * @param itemPosition position in the whole list
	 * @return the event row at that position
	 */
	public DataRow getChildDataRow(int itemPosition) {
        DayEvents parentItem = getGroupByPosition(itemPosition);
        // Worked example: groups of 3 and 2 rows have limits 3 and 5; position 4 falls in the
        // second group, which starts at 5 - 2 = 3, so the child index is 1.
        int childPosition = itemPosition - (parentItem.getPositionLimitInGroup() - parentItem.getEvents().size());
        return parentItem.getEvents().get(childPosition);
	}
	
	/**
	 * Returns the first row of the group that contains the given list position
	 * @param itemPosition position in the whole list
	 * @return the first event row of the group
	 */
	public DataRow getParentDataRow(int itemPosition) {
		// The header's date is taken from the group's first row.
		return getGroupByPosition(itemPosition).getEvents().get(0);
	}

	@Override
	public long getHeaderId(int itemPosition) {
		DayEvents dayEvents = getGroupByPosition(itemPosition);
		// Every position in a group yields the same limit, so the sticky header library draws one
		// header per group.
		return dayEvents.getPositionLimitInGroup();
	}
	
	public DayEvents getGroupByPosition(int itemPosition) {
		// Linear scan where the first group whose limit exceeds the position wins, which relies on
		// limits rising in list order; positions at or past the last limit get null.
		for(DayEvents dayEvents : items){
			if(itemPosition < dayEvents.getPositionLimitInGroup()){
				return dayEvents;
			}
		}
		return null;
	}

	/**
	 * Items you want to show in list
	 */
	public void setItems(ArrayList<DayEvents> items) {
		// Replaces the whole list and redraws every row.
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Total number of events
	 */
	@Override
	public int getItemCount() {
		if (items == null){
			return 0;
		}
		if (items.size() == 0){
			return 0;
		}

		// The last group's limit equals the total row count, e.g. 5 for groups of 3 and 2.
		DayEvents dayEvents = items.get(items.size()-1);
		return dayEvents.getPositionLimitInGroup();
	}

	class DateViewHolder extends RecyclerView.ViewHolder {
		public View listView;
		public TextView text;
		public ImageView divider;

		public DateViewHolder(View v) {
			super(v);
			this.listView = v;
			divider = v.findViewById(R.id.divider);
			text = v.findViewById(R.id.date_text);
			ViewBuilder.newsTitleText(text, "");
			text.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
			text.setTextSize(14);
			ViewBuilder.sectionDelimiter(divider);
		}
	}

	class EventViewHolder extends RecyclerView.ViewHolder {

		public View listView;
		public TextView text;
		public TextView subText;

		public EventViewHolder(View v) {
			super(v);
			this.listView = v;
			text = v.findViewById(R.id.time);
			subText = v.findViewById(R.id.subtext);
		}
	}

	interface OnChildClickInterface{
		void onChildClick(DataRow row);
	}
}
