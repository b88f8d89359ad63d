/*
 * Binds location rows to RecyclerView rows inflated from the two-line layout. setItems replaces
 * the list and triggers a full rebind. onBindViewHolder then fills each VHItem with the icon
 * loaded through Glide, the name, and an address line built by address(). The click listener is
 * set again on every bind and captures that position's row, so a recycled view opens the row it
 * currently shows.
 */
package com.zalralor.devpackage.locations;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the locations list: icon, name and address. A tap opens the location's detail
 * (LocationsDetailActivity, extra guid).
 */
public class LocationsRecyclerViewAdapter extends RecyclerView.Adapter<LocationsRecyclerViewAdapter.VHItem> {

    private final Activity activity;
    /**
     * Starts empty, so getItemCount returns 0 until setItems is first called.
     */
    private List<DataRow> items = new ArrayList<>();

    public LocationsRecyclerViewAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<DataRow> items) {
        // A null list becomes an empty one. Otherwise the rows are copied, so later changes to the
        // caller's list reach the adapter only through another setItems call.
        this.items = items == null ? new ArrayList<DataRow>() : new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.two_lines_row, parent, false);
        return new VHItem(v);
    }

    @Override
    public void onBindViewHolder(VHItem holder, int position) {
        final DataRow row = items.get(position);
        ViewBuilder.listViewRow(holder.itemView, position);
        Glide.with(activity).load(row.getValue(LocationsModel.ICON_IMGURL)).centerCrop()
                .error(Utils.getPlaceholderId()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.avatar);
        ViewBuilder.contentTitleText(holder.title, row.getValue(LocationsModel.NAME));
        String address = address(row);
        // Example: a row with only the city "Austin" gives "Austin", and the line stays visible. A
        // row whose four parts are all empty gives "", and the line is set to GONE so it takes no
        // space.
        holder.subtitle.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
        ViewBuilder.subtitleText(holder.subtitle, address);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LocationsDetailActivity.class);
                // The row's LocationsModel.ID value goes under the extra key "guid".
                intent.putExtra("guid", row.getValue(LocationsModel.ID));
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Address, city, state and postal code, the non-empty ones joined by ", ". */
    static String address(DataRow row) {
        StringBuilder sb = new StringBuilder();
        // The order is fixed: address, city, state, postal code. The separator goes only between
        // two non-empty parts, so "1 Main St", "", "TX", "75001" gives "1 Main St, TX, 75001".
        for (int key : new int[] { LocationsModel.ADDRESS, LocationsModel.CITY, LocationsModel.STATE, LocationsModel.POSTAL_CODE }) {
            String part = row.getValue(key);
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /**
     * Holds the three child views of two_lines_row, looked up once per inflated row so that
     * binding needs no lookups.
     */
    static class VHItem extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView title;
        final TextView subtitle;

        VHItem(View v) {
            super(v);
            avatar = (ImageView) v.findViewById(R.id.category_image);
            title = (TextView) v.findViewById(R.id.title);
            subtitle = (TextView) v.findViewById(R.id.sub_title);
        }
    }
}
