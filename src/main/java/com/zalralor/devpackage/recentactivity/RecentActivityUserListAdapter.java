/*
 * Binds user recent-activity rows. getView reuses or inflates a row with its ViewHolder and shows
 * the creator's avatar as a circular image. It builds a summary from the creator's name in bold
 * followed by the summary text, then shows the associated title, message and elapsed time, hiding
 * each one when it is empty. A row tap records a tracking call, resolves the link through
 * getContentUrl and launches it via LaunchActionHelper. Items and the inflater come from
 * AbstractListAdapter.
 */
package com.zalralor.devpackage.recentactivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.devpackage.R;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.L;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

public class RecentActivityUserListAdapter extends AbstractListAdapter {
	public static final String	TAG	= RecentActivityUserListAdapter.class.getName();

	private Activity			activity;

	public RecentActivityUserListAdapter(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView;
		// A recycled row brings its holder in the tag; each view below is set or hidden on every
		// bind, so nothing from the earlier row stays visible.
		if (convertView == null) {
			holder = new ViewHolder();
			rowView = makeView(parent, holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			rowView = convertView;
		}
		DataRow item = items.get(position);
		ViewBuilder.backgroundStyle(holder.view);
		// Stays empty when there is no creator, so only the summary text can appear.
		String personName = "";
		DataRow creator = item.getChild(R.string.K_CREATOR);
		if (creator != null) {
			DataRow thumbnail = creator.getChild(R.string.K_THUMBNAIL_IMG);
			String thumbnailUrl = "";
			if (thumbnail != null) {
				DataRow urls = thumbnail.getChild(R.string.K_URLS);
				if (urls != null) {
					thumbnailUrl = urls.getValue(R.string.K_TWO_X);
				}
			}
			// Glide accepts either a URL string or a resource id, so an absent or empty two_x URL
			// falls back to the placeholder drawable id.
			Object loadUrl;
			if (Utils.isEmpty(thumbnailUrl)) {
				loadUrl = Utils.getPlaceholderId();
			} else
				loadUrl = thumbnailUrl;
			// Loaded as a bitmap so that setResource can wrap it in a circular
			// RoundedBitmapDrawable before it reaches the ImageView.
			Glide.with(this.activity).load(loadUrl).asBitmap().centerCrop().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(holder.userImage) {
				@Override
				protected void setResource(Bitmap resource) {
					RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(RecentActivityUserListAdapter.this.activity.getResources(), resource);
					circularBitmapDrawable.setCircular(true);
					holder.userImage.setImageDrawable(circularBitmapDrawable);
				}
			});
			((View) holder.userImage.getParent()).setVisibility(View.VISIBLE);
			personName = creator.getValue(R.string.K_NAME);
		} else {
			((View) holder.userImage.getParent()).setVisibility(View.GONE);
		}

		String summary = Strings.stripPresChars(item.getValue(R.string.K_SUMMARY));
		// For example, a 4-character name plus the summary "posted" gives the name, a space, then
		// "posted", with characters 0 to 4 in bold. With only one of the two present, just that
		// one is shown; with both empty, the view is hidden.
		if (Utils.isEmpty(personName) && Utils.isEmpty(summary)) {
			holder.summary.setVisibility(View.GONE);
		} else {
			holder.summary.setVisibility(View.VISIBLE);
			StringBuilder summaryText = new StringBuilder("");
			if (Utils.isEmpty(summary))
				summaryText.append(personName);
			else
				if (Utils.isEmpty(personName))
					summaryText.append(summary);
				else {
					summaryText.append(personName);
					summaryText.append(" ");
					summaryText.append(summary);
				}
			// The spannable set just below replaces whatever text this call applied, so the bold
			// span is what finally shows.
			ViewBuilder.smallTitleText(holder.summary, summaryText.toString());
			// The creator's name is shown in bold
			Spannable firstBoldString = new SpannableString(summaryText.toString());
			if (!Utils.isEmpty(personName)) {
				firstBoldString.setSpan(new StyleSpan(Typeface.BOLD), 0, personName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.summary.setText(firstBoldString);
		}
		DataRow associatedContent = item.getChild(R.string.K_ASSOCIATED_CONTENT);
		if (associatedContent != null) {
			if (!Utils.isEmpty(associatedContent.getValue(R.string.K_TITLE_TEXT))) {
				ViewBuilder.contentTitleMediumText(holder.title, associatedContent.getValue(R.string.K_TITLE_TEXT));
				holder.title.setVisibility(View.VISIBLE);
			} else
				holder.title.setVisibility(View.GONE);
		} else
			holder.title.setVisibility(View.GONE);

		String message = item.getValue(R.string.K_MESSAGE);
		if (!Utils.isEmpty(message)) {
			ViewBuilder.titleText(holder.message, message);
			holder.message.setVisibility(View.VISIBLE);
		} else
			holder.message.setVisibility(View.GONE);

		// An empty elapsed-time string hides the label; the colour is set after the ViewBuilder
		// call so it overrides any colour that call applied.
		String time_elapsed = DateUtil.getTimeElapsed(item.getValue(R.string.K_CREATED));
		if (!Utils.isEmpty(time_elapsed)) {
			ViewBuilder.subtitleText(holder.timeAgo, time_elapsed);
			holder.timeAgo.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
			holder.timeAgo.setVisibility(View.VISIBLE);
		} else
			holder.timeAgo.setVisibility(View.GONE);

		return ViewBuilder.listViewRow(rowView, position, false, null);
	}

	/**
	 * Inflates the user row, caches its child views in the holder and stores it as the tag for
	 * getView to reuse.
	 */
	private View makeView(ViewGroup parent, ViewHolder holder) {
		View view = mInflater.inflate(R.layout.recent_activity_user_item_row, parent, false);
		holder.view = view;
		holder.userImage = (ImageView) view.findViewById(R.id.content_image);
		holder.summary = (TextView) view.findViewById(R.id.summary);
		holder.title = (TextView) view.findViewById(R.id.description);
		holder.message = (TextView) view.findViewById(R.id.message);
		holder.timeAgo = (TextView) view.findViewById(R.id.timeago);
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {
		TextView	summary, title, timeAgo, message;
		View		view;
		ImageView	userImage;
	}

	/**
	 * Uses the associated content's link when that child exists, even if the link is empty,
	 * otherwise the creator's link URL, otherwise an empty string.
	 */
	private String getContentUrl(int position) {
		DataRow item = items.get(position);
		DataRow associatedContent = item.getChild(R.string.K_ASSOCIATED_CONTENT);
		DataRow creator = item.getChild(R.string.K_CREATOR);
		String link = "";
		if (associatedContent != null)
			link = associatedContent.getValue(R.string.K_LINK);
		else
			if (creator != null) {
				link = creator.getValue(R.string.K_LINK_URL);
			}
		return link;
	}

	/**
	 * Every row tap is tracked here before the launch, unlike the official list where only the
	 * action button tracks; launch exceptions are logged and dropped.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
		GATrackingHelper.trackActivitySelectItem();
		try {
				new LaunchActionHelper(this.activity, getContentUrl(position), AppSections.RECENT_ACTIVITY).run();
		} catch (Exception e) {
			L.e(TAG,"", e);
		}
	}
}
