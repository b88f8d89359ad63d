/*
 * Shows a list of players in a RecyclerView, one row per player with photo, full name and role. A
 * tapped row's player is reported to the ItemClickListener passed to the constructor. The list
 * lives in items and is replaced by setItems or emptied by clearItems; each of these then tells
 * the RecyclerView to redraw all rows. onBindViewHolder reads the player at the row's position
 * from that list.
 */
package com.zalralor.devpackage.roster.player.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.model.client.Player;
import com.zalralor.views.StyledTextView;

import java.util.ArrayList;
import java.util.List;

public class PlayersListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {
        void viewPlayer(Player player);
    }

    private ItemClickListener itemClickListener;

    /**
     * Starts empty, so the list shows no rows before the first setItems call.
     */
    private List<Player> items = new ArrayList<>();

    public PlayersListAdapter(ItemClickListener l) {
        itemClickListener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_staff, parent, false);
        // Styles each row once, when its holder is created, not again on every bind.
        ViewBuilder.listViewRow(view, -1);
        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Player item = getItem(position);

        final VHItem viewHolder = (VHItem) holder;

        final String imageUrl = item.getImage();
        Glide.with(viewHolder.mImage.getContext()).load(imageUrl)
                .asBitmap().centerCrop().error(Utils.getPlaceholderId())
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(viewHolder.mImage);

        viewHolder.mTextName.setText(item.getFirstName() + " " + item.getLastName());
        viewHolder.mTextPosition.setText(item.getRole());

        // The listener captures this row's player and is set again on each bind, so a recycled row
        // reports the player it currently shows.
        viewHolder.mListItem.setOnClickListener(v ->
            itemClickListener.viewPlayer(item)
        );
    }

    private Player getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    public void setItems(List<Player> collection) {
        // Keeps the caller's list object itself rather than a copy, so clearItems later empties
        // that same list.
        items = collection;
        this.notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        this.notifyDataSetChanged();
    }

    class VHItem extends RecyclerView.ViewHolder {
        @BindView(R.id.layout_item) LinearLayout mListItem;
        @BindView(R.id.image) ImageView mImage;
        @BindView(R.id.text_name) StyledTextView mTextName;
        @BindView(R.id.text_position) StyledTextView mTextPosition;

        public VHItem(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
