/*
 * Binds official recent-activity rows into card views. getView reuses a row and its ViewHolder
 * when one is passed in, otherwise inflates one through makeView, then fills the summary, date and
 * type icon and an optional associated-content card with title, detail or attribution, thumbnail
 * and action button. A row tap resolves a link through getContentUrl and hands it to
 * LaunchActionHelper. The action button launches its own URL after a tracking call. The items list
 * and inflater come from AbstractListAdapter, and the activity is kept for Glide and for
 * launching.
 */
package com.zalralor.devpackage.recentactivity;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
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
import com.zalralor.views.FontIcon;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class RecentActivityOfficialListAdapter extends AbstractListAdapter {
	public static final String	TAG	= RecentActivityOfficialListAdapter.class.getName();

	/**
	 * Used for Glide requests, the rounded-corner transformation and LaunchActionHelper; the
	 * superclass receives it as well.
	 */
	private Activity			activity;

	public RecentActivityOfficialListAdapter(Activity activity) {
		super(activity);
		this.activity = activity;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView;
		// A recycled view already carries its ViewHolder in the tag set by makeView, so values
		// left by the row it showed before must be overwritten or hidden below.
		if (convertView == null) {
			holder = new ViewHolder();
			rowView = makeView(parent, holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			rowView = convertView;
		}
		DataRow item = items.get(position);
		ViewBuilder.backgroundStyle(holder.view);
		holder.cardView.setCardBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		ViewBuilder.smallTitleText(holder.summary, Strings.stripPresChars(item.getValue(R.string.K_SUMMARY)));
		// The created value is formatted with a full month name, two-digit day and year, for
		// example "March 05, 2015".
		ViewBuilder.timeAgoText(holder.timeago, DateUtil.getDateTimeFormatted(item.getValue(R.string.K_CREATED), "MMMM dd, yyyy"));
		String activityType = item.getValue(R.string.K_TYPE);
		// A missing or unknown type gives -1, which clears the icon text instead of passing an
		// invalid id to getString.
		int icon = getActivityFontIcon(activityType);
		holder.activityTypeIcon.setText(icon == -1 ? "" : getString(icon));
		holder.activityTypeIcon.setTypeface(FontIcon.iconTypeface);
		holder.activityTypeIcon.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
		// Associated content
		boolean hasDetail = false;
		DataRow associatedContent = item.getChild(R.string.K_ASSOCIATED_CONTENT);
		if (associatedContent != null) {
			holder.line.setBackgroundColor(ThemeManager.get().getColor(R.string.K_DELIMITER_COLOR));
			if (!Utils.isEmpty(associatedContent.getValue(R.string.K_TITLE_TEXT))) {
				ViewBuilder.contentTitleText(holder.title, associatedContent.getValue(R.string.K_TITLE_TEXT));
				holder.title.setVisibility(View.VISIBLE);
				hasDetail = true;
			} else {
				holder.title.setVisibility(View.GONE);
			}
			// Detail OR Attribution
			if (!Utils.isEmpty(associatedContent.getValue(R.string.K_DETAIL_TEXT))) {
				ViewBuilder.subtitleText(holder.subTitle, associatedContent.getValue(R.string.K_DETAIL_TEXT));
				holder.subTitle.setVisibility(View.VISIBLE);
				hasDetail = true;
			} else
			if (!Utils.isEmpty(associatedContent.getValue(R.string.K_ATTRIBUTION))) {
				ViewBuilder.subtitleText(holder.subTitle, associatedContent.getValue(R.string.K_ATTRIBUTION));
				holder.subTitle.setVisibility(View.VISIBLE);
				hasDetail = true;
			} else {
				holder.subTitle.setVisibility(View.GONE);
			}
			DataRow thumbnail_img = associatedContent.getChild(R.string.K_THUMBNAIL_IMG);
			// Hidden first so that a recycled row shows no stale image when the thumbnail or its
			// urls child is absent; only a non-empty two_x URL makes it visible again.
			holder.contentImage.setVisibility(View.GONE);
			if (thumbnail_img != null) {
				DataRow urls = thumbnail_img.getChild(R.string.K_URLS);
				if (urls != null) {
					String thumbnail_two_x = urls.getValue(R.string.K_TWO_X);
					if (!Utils.isEmpty(thumbnail_two_x)) {
						// The failure listener swaps in the placeholder and returns true, so Glide does
						// not then set its (empty) error drawable; the ready callback returns false.
						Glide.with(this.activity).load(thumbnail_two_x).centerCrop().listener(new RequestListener<String, GlideDrawable>() {

							@Override
							public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
								// The placeholder resource id from Utils replaces the failed image
								// in the same ImageView.
								holder.contentImage.setImageResource(Utils.getPlaceholderId());
								return true;
							}

							@Override
							public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
								return false;
							}
						}).bitmapTransform(new RoundedCornersTransformation(this.activity, 2, 0, RoundedCornersTransformation.CornerType.ALL)).crossFade().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.contentImage);
						holder.contentImage.setVisibility(View.VISIBLE);
					} else {
						holder.contentImage.setVisibility(View.GONE);
					}
				}
			}
			// Action URL
			String actionUrl = associatedContent.getValue(R.string.K_ACTION_URL);
			String actionTitle = associatedContent.getValue(R.string.K_ACTION_TITLE);
			// Action links containing "itunes" are never shown as a button.
			if (!Utils.isEmpty(actionUrl) && !actionUrl.contains("itunes")) {
				// An action URL must come with an action title, because the title is upper-cased
				// with no null check.
				ViewBuilder.price(holder.actionTV, actionTitle.toUpperCase());
				holder.actionLayout.setVisibility(View.VISIBLE);
				// A new listener on each bind replaces the one a recycled view kept from its
				// earlier row.
				holder.actionLayout.setOnClickListener(new OnActionClickListener(actionUrl));
			} else {
				holder.actionLayout.setVisibility(View.GONE);
			}
			// Without title or detail the card is made square
			if (!hasDetail) {
				// Copies the layout height into the width; if the height is MATCH_PARENT or
				// WRAP_CONTENT, that constant is copied as well.
				ViewGroup.LayoutParams params = holder.cardView.getLayoutParams();
				params.width = params.height;
				holder.cardView.setLayoutParams(params);

			} else {
				// Restoring full width is needed because a recycled card may still have the square
				// width from an earlier row.
				ViewGroup.LayoutParams params = holder.cardView.getLayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				holder.cardView.setLayoutParams(params);
			}
			holder.associatedContent.setVisibility(View.VISIBLE);
		} else {
			holder.associatedContent.setVisibility(View.GONE);
		}

		return ViewBuilder.listViewRow(rowView, position, false, null);
	}

	/**
	 * Maps the type string through RecentActivityType to a font-icon string id. Only news, photo,
	 * video, audio and event have icons; any other enum value or unrecognised string yields -1.
	 */
	private int getActivityFontIcon(String type) {
		RecentActivityType activityType = RecentActivityType.getActivityType(type);
		if (activityType == null) {
			return -1;
		}
		switch (activityType) {
			case NEWS:
				return R.string.ic_activity_news;
			case PHOTO:
				return R.string.ic_activity_photo;
			case VIDEO:
				return R.string.ic_activity_video;
			case AUDIO:
				return R.string.ic_activity_audio;
			case EVENT:
				return R.string.ic_activity_event;
		}
		return -1;
	}

	/**
	 * Inflates the row, caches its child views in the holder and stores the holder as the tag for
	 * getView to reuse. The icon badge is tinted once here because recycled rows keep that colour,
	 * and the layout's badge background must be a GradientDrawable or the cast fails.
	 */
	private View makeView(ViewGroup parent, ViewHolder holder) {
		View view = mInflater.inflate(R.layout.recent_activity_official_item_row, parent, false);
		holder.view = view;
		holder.activityTypeLayout = (LinearLayout) view.findViewById(R.id.icon_official_layout);
		GradientDrawable background = (GradientDrawable) holder.activityTypeLayout.getBackground();  
		background.setColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
		holder.activityTypeIcon = (FontIcon) view.findViewById(R.id.icon_official);
		holder.summary = (TextView) view.findViewById(R.id.summary);
		holder.timeago = (TextView) view.findViewById(R.id.timeago);
		holder.associatedContent = (LinearLayout) view.findViewById(R.id.associated_content);
		holder.line = (ImageView) view.findViewById(R.id.line);
		holder.cardView = (CardView) view.findViewById(R.id.card);
		holder.title = (TextView) view.findViewById(R.id.subtitle);
		holder.actionTV = (TextView) view.findViewById(R.id.action);
		holder.actionLayout = (LinearLayout) view.findViewById(R.id.action_layout);
		holder.contentImage = (ImageView) view.findViewById(R.id.content_image);
		holder.subTitle = (TextView) view.findViewById(R.id.detail);
		view.setTag(holder);
		return view;
	}

	/**
	 * Child views of one row, found once in makeView so that later binds skip the lookups.
	 */
	private static class ViewHolder {
		View			view;
		LinearLayout	activityTypeLayout, associatedContent, actionLayout;
		ImageView		contentImage;
		CardView		cardView;
		TextView		timeago, title, summary, subTitle, actionTV;
		FontIcon		activityTypeIcon;
		ImageView		line;
	}

	/**
	 * Picks the tap target: the associated content's link when that child exists, otherwise the
	 * creator's link URL, otherwise an empty string. When associated content exists, its link is
	 * used even if empty and the creator is not consulted.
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
	 * Launch failures are logged and swallowed so a bad link does not break the list; no tracking
	 * call is made on this path.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
		try {
				new LaunchActionHelper(this.activity, getContentUrl(position), AppSections.RECENT_ACTIVITY).run();
		} catch (Exception e) {
			L.e(TAG,"", e);
		}
	}

	/**
	 * Holds the action URL from one bind; onClick records the selection, then launches that URL in
	 * the recent-activity section.
	 */
	private class OnActionClickListener implements android.view.View.OnClickListener {
		private String	actionUrl;

		public OnActionClickListener(String actionUrl) {
			this.actionUrl = actionUrl;
		}

		@Override
		public void onClick(View v) {
			GATrackingHelper.trackActivitySelectItem();
			new LaunchActionHelper(RecentActivityOfficialListAdapter.this.activity, this.actionUrl, AppSections.RECENT_ACTIVITY).run();

		}
	}
}
