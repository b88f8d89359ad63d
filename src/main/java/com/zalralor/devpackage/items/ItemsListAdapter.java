/*
 * Adapter for the ListView of an item section. getView fills an items_list_row, reusing the
 * recycled view when one is given, and onItemClick hands the tapped row back to the section. The
 * image url and the open action both come from the DirectoryListActivity, so a subclass that
 * overrides getImageUrl or openItem changes the list too.
 */
package com.zalralor.devpackage.items;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

/**
 * The rows of an item section's list (items, speakers, directory, discography): image, title and
 * subtext; a tap opens the item through the section's screen.
 */
public class ItemsListAdapter extends AbstractListAdapter {

	private final DirectoryListActivity section;

	public ItemsListAdapter(DirectoryListActivity section) {
		super(section);
		this.section = section;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every field and the subtitle's visibility are set below, so nothing from a recycled
		// row's earlier item is left over.
		View row = convertView != null ? convertView : mInflater.inflate(R.layout.items_list_row, parent, false);
		DataRow item = items.get(position);
		ViewBuilder.contentTitleText((TextView) row.findViewById(R.id.title), item.getValue(R.string.K_TITLE));
		TextView subtitle = (TextView) row.findViewById(R.id.subtitle);
		String subtext = item.getValue(R.string.K_SUBTEXT);
		// The subtitle is hidden when empty, so rows without subtext keep no blank line.
		subtitle.setVisibility(Utils.isEmpty(subtext) ? View.GONE : View.VISIBLE);
		ViewBuilder.subtitleText(subtitle, subtext);
		ImageView image = (ImageView) row.findViewById(R.id.image);
		String imageUrl = section.getImageUrl(item);
		// With no url the row shows the placeholder. A url that fails to load ends on the same
		// placeholder through error().
		if (Utils.isEmpty(imageUrl)) {
			image.setImageResource(Utils.getPlaceholderId());
		} else {
			Glide.with(activity).load(imageUrl).centerCrop().error(Utils.getPlaceholderId())
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(image);
		}
		return ViewBuilder.listViewRow(row, position, false, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		section.openItem(items.get(position));
	}
}
