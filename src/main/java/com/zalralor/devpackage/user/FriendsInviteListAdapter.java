package com.zalralor.devpackage.user;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * PLACEHOLDER (Twitter invite list, issue 12): only what TwitterFriendsInviteListActivity needs to
 * compile (it is built because OnFriendsInviteClickListener names it); it shows no rows.
 */
public class FriendsInviteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public FriendsInviteListAdapter(Activity activity) {
	}

	public void setSelectAllMode(boolean selectAll) {
	}

	public List<DataRow> getInvites() {
		return new ArrayList<>();
	}

	public void setItems(ArrayList<DataRow> items) {
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new RecyclerView.ViewHolder(new View(parent.getContext())) {
		};
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	}

	@Override
	public int getItemCount() {
		return 0;
	}
}
