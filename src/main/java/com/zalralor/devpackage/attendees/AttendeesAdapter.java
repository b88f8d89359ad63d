package com.zalralor.devpackage.attendees;

import android.support.v7.widget.RecyclerView;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the attendees list's adapter: holds the rows shown (a copy of the lists given).
 */
public abstract class AttendeesAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	private List<DataRow> items = new ArrayList<>();

	/** Adds the rows after the ones shown; null adds nothing. */
	public void addAll(List<DataRow> rows) {
		if (rows != null) {
			items.addAll(rows);
			notifyDataSetChanged();
		}
	}

	/** Shows these rows instead; null shows none. */
	public void setItems(List<DataRow> rows) {
		// The rows are copied, so later changes to the caller's list don't reach the adapter
		// unnoticed.
		items = rows == null ? new ArrayList<DataRow>() : new ArrayList<>(rows);
		notifyDataSetChanged();
	}

	public DataRow getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0..getItemCount()-1.
		return items.get(position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
