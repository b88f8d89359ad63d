/*
 * Shows venue records as a scrolling list, one row each with a photo (or a fallback icon when
 * there is no image URL) and a name. The owner passes a list with setItems, which redraws every
 * row. onBindViewHolder fills each recycled row from the record at its position. A tap on a row
 * reports that position back through ItemClickListener.
 */
package com.zalralor.devpackage.locations;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.util.ArrayList;
import java.util.List;

class VenuesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    /**
     * Receives the adapter position of the tapped row, so the owner must look it up in the same
     * list it gave to setItems.
     */
    public interface ItemClickListener {
        void showVenueDetail(int position);
    }

    /**
     * Starts empty so getItemCount and clearItems work before setItems is first called.
     */
    private List<DataRow> items = new ArrayList<>();

    private ItemClickListener itemClickListener;

    public VenuesListAdapter(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.venues_list_item, parent, false);
        ViewBuilder.listViewRow(v, -1);
        return new VHItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final DataRow item = getItem(position);
        VHItem vhItem = (VHItem) holder;
        String url = item.getValue(R.string.K_IMAGE);
        // Both null and "" count as no image and show the fallback icon.
        boolean hasImage = !TextUtils.isEmpty(url);
        // INVISIBLE rather than GONE keeps both views' space in the layout, so rows keep the same
        // size with or without a photo.
        vhItem.avatar.setVisibility(hasImage ? View.VISIBLE : View.INVISIBLE);
        vhItem.defaultAvatar.setVisibility(hasImage ? View.INVISIBLE : View.VISIBLE);
        // A recycled holder may still show an earlier row's photo or have its load still running;
        // clearing the drawable and cancelling the Glide request stops an old image landing on
        // this row, including rows that have no image.
        vhItem.avatar.setImageDrawable(null);
        Glide.clear(vhItem.avatar);
        if (hasImage) {
            Glide.with(vhItem.avatar.getContext())
                    .load(url)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(vhItem.avatar);
        }
        ViewBuilder.titleText(vhItem.title, item.getValue(R.string.K_NAME));

        // A fresh listener is set on every bind and captures the position passed to this call.
        vhItem.listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.showVenueDetail(position);
            }
        });
    }

    private DataRow getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // Gives zero if setItems was handed null.
        return items == null ? 0 : items.size();
    }

    /**
     * Keeps the caller's list object itself, so clearItems later empties that same list.
     */
    public void setItems(List<DataRow> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Looks up its child views once per inflated row, so binding does not repeat findViewById.
     */
    private static class VHItem extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView title;
        public FontIcon defaultAvatar;
        public View listView;

        public VHItem(View v) {
            super(v);
            this.listView = v;
            avatar = (ImageView) v.findViewById(R.id.avatar);
            title = (TextView) v.findViewById(R.id.title);
            defaultAvatar = (FontIcon) v.findViewById(R.id.default_avatar);
            // Theme colours are set when the row is created rather than on bind, and stay on the
            // row when it is reused.
            defaultAvatar.setTextColor(ThemeManager.get().getColor(R.string.K_TAB_INACTIVE_BG_COLOR));
            v.findViewById(R.id.avatar_wrapper).setBackgroundColor(ThemeManager.get().getColor(R.string.K_LIST_ITEM_PRESSED_COLOR));
        }

    }

}
