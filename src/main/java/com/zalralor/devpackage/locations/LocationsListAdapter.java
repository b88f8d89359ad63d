/*
 * Turns location rows into two-line list items: the name as the title, an icon loaded by Glide,
 * and an address built from up to four fields as the subtitle. Row views are recycled through a
 * SimpleAvatarRowViewHolder stored in the view tag. Tapping a row opens LocationsDetailActivity
 * with that row's id as the "guid" extra.
 */
package com.zalralor.devpackage.locations;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;

public class LocationsListAdapter extends AbstractListAdapter {
    public static final String TAG = "com.zalralor.devpackage.locations.LocationsListAdapter";

    public LocationsListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DataRow locationsRow = items.get(position);

        SimpleAvatarRowViewHolder row;
        // A new row view is inflated and its holder attached only when there is no view to
        // recycle; a recycled view reuses the holder it already carries in its tag.
        if (convertView == null) {
            row = new SimpleAvatarRowViewHolder();

            convertView = mInflater.inflate(R.layout.two_lines_row, parent, false);

            row.title = (TextView) convertView.findViewById(R.id.title);
            row.subtitle = (TextView) convertView.findViewById(R.id.sub_title);

            row.avatar = (ImageView) convertView.findViewById(R.id.category_image);
            convertView.setTag(row);

        } else {
            row = (SimpleAvatarRowViewHolder) convertView.getTag();
        }

        String iconUrl = locationsRow.getValue(R.string.K_ICON_IMGURL);

        // The icon is always reloaded into the avatar, which may be a recycled view. It skips the
        // memory cache, caches on disk, and shows the app placeholder if the load fails.
        Glide.with(activity).load(iconUrl).centerCrop().crossFade().skipMemoryCache(true).error(Utils.getPlaceholderId()).diskCacheStrategy(DiskCacheStrategy.ALL).into(row.avatar);

        ViewBuilder.contentTitleText(row.title, locationsRow.getValue(R.string.K_NAME));

        String address = buildLocationsAddress(locationsRow);

        // The subtitle is hidden when no address field has text and made visible again otherwise,
        // because a recycled row may still carry the visibility set for an earlier row.
        if (Utils.isEmpty(address)) {
            row.subtitle.setVisibility(View.GONE);
        } else {
            row.subtitle.setVisibility(View.VISIBLE);
            ViewBuilder.subtitleText(row.subtitle, address);
        }

        return ViewBuilder.listViewRow(convertView, position);
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        showPreview(position);
    }

    /**
     * Looks up the row by list position and passes only its id; the detail screen receives nothing
     * else from this row.
     */
    private void showPreview(int position) {
        DataRow row = items.get(position);
        Intent intent = new Intent(App.get(), LocationsDetailActivity.class);
        intent.putExtra("guid", row.getValue(R.string.K_ID));
        activity.startActivity(intent);
    }

    /**
     * -- build a formatted address
     */
    public String buildLocationsAddress(DataRow locationsRow) {

        // Each non-blank, trimmed field is appended followed by ", ", in the order address, city,
        // state, postal code. Blank fields are skipped, so there are never doubled separators.
        StringBuilder formattedAddress = new StringBuilder("");
        String addressLine;

        addressLine = locationsRow.getValue(R.string.K_ADDRESS).trim();
        if (!Utils.isEmpty(addressLine)) {
            formattedAddress.append(addressLine).append(",").append(" ");
        }
        addressLine = locationsRow.getValue(R.string.K_CITY).trim();
        if (!Utils.isEmpty(addressLine)) {
            formattedAddress.append(addressLine).append(",").append(" ");
        }
        addressLine = locationsRow.getValue(R.string.K_STATE).trim();
        if (!Utils.isEmpty(addressLine)) {
            formattedAddress.append(addressLine).append(",").append(" ");
        }
        addressLine = locationsRow.getValue(R.string.K_POSTAL_CODE).trim();
        if (!Utils.isEmpty(addressLine)) {
            formattedAddress.append(addressLine).append(",").append(" ");
        }

        // Removes the trailing ", ". For example, "12 Main St", "Springfield", a blank state and
        // "12345" build "12 Main St, Springfield, 12345, ", which becomes "12 Main St,
        // Springfield, 12345". If every field is blank the length is 0 and the empty string is
        // returned.
        int formattedAddressLength = formattedAddress.length();
        if (formattedAddressLength > 2) {
            formattedAddress.replace(formattedAddressLength - 2, formattedAddressLength, "");
        }
        return formattedAddress.toString();
    }

}
