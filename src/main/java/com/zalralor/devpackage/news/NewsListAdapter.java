/*
 * Builds each news row in getView, reusing the recycled view and filling it from the DataRow at
 * that position in the base adapter's items. A single test on K_TYPE decides whether the row is a
 * tweet, which chooses the image url. The view is passed through ViewBuilder.listViewRow last, and
 * its result is what the list receives.
 */
package com.zalralor.devpackage.news;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

/**
 * News rows: image, title (a tweet, which has none, shows its text) and date. A tweet shows its
 * large image, other entries their list image, as the offline download stores them.
 */
public class NewsListAdapter extends AbstractListAdapter {

	public NewsListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is. Each child is set again below, so no value from an
		// earlier row remains.
		View row = convertView != null ? convertView : mInflater.inflate(R.layout.news_item_row, parent, false);
		DataRow item = items.get(position);
		boolean tweet = NewsModel.NewsTypes.twitter.toString().equals(item.getValue(R.string.K_TYPE));

		String text = item.getValue(R.string.K_TITLE);
		// Tweets have no title, so their description text stands in for it.
		if (Utils.isEmpty(text)) {
			text = Strings.convertToNonHtml(item.getValue(R.string.K_DESCRIPTION));
		}
		TextView title = (TextView) row.findViewById(R.id.title);
		ViewBuilder.contentTitleText(title, text);
		TextView date = (TextView) row.findViewById(R.id.date);
		ViewBuilder.timeAgoText(date, DateUtil.getDateTimeFormatted(item.getValue(R.string.K_CREATED), "MMMM dd, yyyy"));
		date.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

		ImageView image = (ImageView) row.findViewById(R.id.image);
		String imageUrl = tweet ? UrlUtils.getDetailImageUrl(item) : UrlUtils.getListImageUrl(item);
		// The view is hidden without a url and made visible again with one, because a recycled row
		// may carry the opposite state.
		if (Utils.isEmpty(imageUrl)) {
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
			Glide.with(activity).load(imageUrl).centerCrop().error(Utils.getPlaceholderId())
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(image);
		}
		return ViewBuilder.listViewRow(row, position, false, null);
	}
}
