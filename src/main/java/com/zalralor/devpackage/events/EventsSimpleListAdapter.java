/*
 * Binds a list of DataRows to RecyclerView rows, putting the date (followed by the showtime when
 * EventModel gives one), the title or else the city, and the city-and-state place into each row.
 * The adapter keeps the very list given to setItems, so changes made to that list show only after
 * setItems is called again. A tap reports the row's adapter position at the moment of the tap, not
 * the position it was bound at.
 */
package com.zalralor.devpackage.events;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of an events tab: the date and time, the title (the city when there is no title) and the
 * place. A tap hands the row's position to the ItemClickListener.
 */
public class EventsSimpleListAdapter extends RecyclerView.Adapter<EventsSimpleListAdapter.VHItem> {

	public interface ItemClickListener {
		void showTourDetail(int position);
	}

	private final ItemClickListener itemClickListener;
	private List<DataRow> items = new ArrayList<>();

	public EventsSimpleListAdapter(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/** Keeps the list itself (the fragment sorts it in place and sets it again). */
	public void setItems(List<DataRow> items) {
		// A null list becomes an empty one, so getItemCount and onBindViewHolder never meet null.
		this.items = items == null ? new ArrayList<DataRow>() : items;
		notifyDataSetChanged();
	}

	@Override
	public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_item, parent, false);
		ViewBuilder.listViewRow(v, -1);
		return new VHItem(v);
	}

	@Override
	public void onBindViewHolder(final VHItem holder, int position) {
		DataRow row = items.get(position);
		String title = row.getValue(R.string.K_TITLE);
		ViewBuilder.contentTitleText(holder.title, TextUtils.isEmpty(title) ? row.getValue(R.string.K_CITY) : title);

		String showtime = EventModel.getShowtime(row);
		String date = row.getValue(R.string.K_LONGDATE);
		// A date D with showtime S shows as "D S"; with no showtime only D is shown.
		holder.date.setText(TextUtils.isEmpty(showtime) ? date : Strings.build(date, " ", showtime));
		holder.date.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

		String place = placeOf(row);
		// The place view is gone, not just blank, when there is no place, so an empty line takes
		// no room.
		holder.subTitle.setVisibility(TextUtils.isEmpty(place) ? View.GONE : View.VISIBLE);
		ViewBuilder.subtitleText(holder.subTitle, place);

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read when the tap happens because a holder keeps this listener
				// after rows move. NO_POSITION means the row is being removed or the data changed
				// since layout, so that tap is dropped.
				int adapterPosition = holder.getAdapterPosition();
				if (adapterPosition != RecyclerView.NO_POSITION) {
					itemClickListener.showTourDetail(adapterPosition);
				}
			}
		});
	}

	/** "City, State" of the row, either part left out when empty. */
	static String placeOf(DataRow row) {
		String city = row.getValue(R.string.K_CITY);
		String state = row.getValue(R.string.K_STATE);
		if (TextUtils.isEmpty(city) || TextUtils.isEmpty(state)) {
			// With one part empty, joining them gives the other alone: city "Lyon" and an empty
			// state give "Lyon", and both empty give "".
			return city + state;
		}
		return Strings.build(city, ", ", state);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Looks up the three text views once per inflated row, so binding a recycled row needs no
	 * findViewById.
	 */
	static class VHItem extends RecyclerView.ViewHolder {
		final TextView date;
		final TextView title;
		final TextView subTitle;

		VHItem(View v) {
			super(v);
			date = (TextView) v.findViewById(R.id.date_text);
			title = (TextView) v.findViewById(R.id.title);
			subTitle = (TextView) v.findViewById(R.id.sub_title);
		}
	}
}
