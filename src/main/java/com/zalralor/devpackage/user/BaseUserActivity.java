package com.zalralor.devpackage.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.HeaderTextView;

/**
 * Common part of the user screens (the account and another user's profile, layout activity_user):
 * the toolbar, the user's avatar and nickname from a UserProfileModel row, and the sections the
 * screen adds, each a HeaderTextView over tappable lines.
 */
abstract class BaseUserActivity extends BaseActivity {

	protected View progress;
	protected LinearLayout sectionsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses use these views right after super.onCreate, so activity_user must hold
		// toolbar, window_container, progress, sections_layout, nickname_tv and avatar_iv.
		setContentView(R.layout.activity_user);
		toolbar = findViewById(R.id.toolbar);
		ViewBuilder.toolBar(toolbar, Utils.isEmpty(title) ? "" : title, R.string.ic_arrow_back, this);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		progress = findViewById(R.id.progress_component_large);
		sectionsLayout = (LinearLayout) findViewById(R.id.sections_layout);
		((TextView) findViewById(R.id.nickname_tv)).setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
	}

	/** Shows the user of the row (K_NICKNAME, K_PROFILE_IMAGE); the nickname also titles the screen. */
	protected void showUser(DataRow user) {
		String nickname = user.getValue(R.string.K_NICKNAME);
		// An empty nickname leaves the current title, such as one set from an extra.
		if (!Utils.isEmpty(nickname)) {
			((TextView) findViewById(R.id.nickname_tv)).setText(nickname);
			setToolbarTitle(nickname);
		}
		final ImageView avatar = (ImageView) findViewById(R.id.avatar_iv);
		String image = user.getValue(R.string.K_PROFILE_IMAGE);
		// Without an image the placeholder resource is loaded; the cast gives both branches one
		// type.
		Glide.with(this).load(Utils.isEmpty(image) ? (Object) Utils.getPlaceholderId() : image).asBitmap().centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(new BitmapImageViewTarget(avatar) {
					@Override
					protected void setResource(Bitmap resource) {
						RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(getResources(), resource);
						circle.setCircular(true);
						avatar.setImageDrawable(circle);
					}
				});
	}

	protected void setToolbarTitle(String value) {
		ViewBuilder.toolBar(toolbar, value, R.string.ic_arrow_back, this);
	}

	/** A section header (HeaderTextView, which knows these screens by their class). */
	protected HeaderTextView addSection(int labelRes) {
		HeaderTextView header = new HeaderTextView(this, getString(labelRes));
		// Sections and options are appended in call order, so an option always falls under the
		// section added last.
		sectionsLayout.addView(header);
		return header;
	}

	/** A tappable line under the last section. */
	protected TextView addOption(int textRes, View.OnClickListener listener) {
		TextView option = (TextView) LayoutInflater.from(this).inflate(R.layout.user_option_item, sectionsLayout, false);
		option.setText(textRes);
		option.setTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
		option.setOnClickListener(listener);
		sectionsLayout.addView(option);
		return option;
	}
}
