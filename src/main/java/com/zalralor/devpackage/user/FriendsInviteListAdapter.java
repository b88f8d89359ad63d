/*
 * Shows a list of followers with check boxes and tracks which ones are ticked, keyed by each row's
 * "id". The set of selected ids is the only state besides the rows. Binding reads from it, the box
 * listener writes to it, and setSelectAllMode and setItems reset it.
 */
package com.zalralor.devpackage.user;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The Twitter followers that can be invited (rows with "id", "name" and "screen_name"), each with
 * a check box; getInvites gives the ticked ones in list order. Select-all mode ticks every row,
 * leaving it unticks them all.
 */
public class FriendsInviteListAdapter extends RecyclerView.Adapter<FriendsInviteListAdapter.ViewHolder> {

	private final LayoutInflater inflater;
	private final List<DataRow> items = new ArrayList<>();
	/**
	 * Ticks are stored by id rather than by position, so they survive view recycling. Rows that
	 * share an id are ticked and unticked together.
	 */
	private final Set<String> selectedIds = new LinkedHashSet<>();

	public FriendsInviteListAdapter(Activity activity) {
		inflater = LayoutInflater.from(activity);
	}

	/** True ticks every row, false unticks them all. */
	public void setSelectAllMode(boolean selectAll) {
		// Only the set changes here; no notify call is made, so bound rows show the new state when
		// they are rebound.
		selectedIds.clear();
		if (selectAll) {
			for (DataRow row : items) {
				selectedIds.add(row.getValue("id"));
			}
		}
	}

	public List<DataRow> getInvites() {
		List<DataRow> invites = new ArrayList<>();
		for (DataRow row : items) {
			// Walks the rows rather than the set, so the invites come out in list order and not in
			// tick order.
			if (selectedIds.contains(row.getValue("id"))) {
				invites.add(row);
			}
		}
		return invites;
	}

	public void setItems(ArrayList<DataRow> rows) {
		items.clear();
		// New rows start with nothing ticked, and a null list leaves the adapter empty.
		selectedIds.clear();
		if (rows != null) {
			items.addAll(rows);
		}
		notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(inflater.inflate(R.layout.friends_invite_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final DataRow row = items.get(position);
		final String id = row.getValue("id");
		String screenName = row.getValue("screen_name");
		holder.name.setText(row.getValue("name"));
		holder.name.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
		// A row with screen name "jdoe" shows "@jdoe"; with none it shows an empty line.
		holder.screenName.setText(Utils.isEmpty(screenName) ? "" : "@" + screenName);
		holder.screenName.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
		ViewBuilder.checkBox(holder.checkBox);
		// The old listener is dropped before setChecked; otherwise a recycled box would add or
		// remove the previous row's id while it is set for this row.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(selectedIds.contains(id));
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (checked) {
					selectedIds.add(id);
				} else {
					selectedIds.remove(id);
				}
			}
		});
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping anywhere on the row toggles the box, whose listener then updates the
				// set.
				holder.checkBox.toggle();
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/** One follower row. */
	static class ViewHolder extends RecyclerView.ViewHolder {
		final CheckBox checkBox;
		final TextView name;
		final TextView screenName;

		ViewHolder(View view) {
			super(view);
			checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			name = (TextView) view.findViewById(R.id.name_tv);
			screenName = (TextView) view.findViewById(R.id.screen_name_tv);
		}
	}
}
