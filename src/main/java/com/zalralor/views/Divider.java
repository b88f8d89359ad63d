/*
 * Provides an ImageView used as a themed horizontal divider. Every constructor binds its dimension
 * through ButterKnife, then paints the background with the theme's delimiter color and sets the
 * minimum height from dividerHeight.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.zalralor.app_754.R;
import com.zalralor.config.ThemeManager;

/**
 * Horizontal divider that uses themes
 */

public class Divider extends ImageView {

	@BindDimen(R.dimen.dividerHeight)
	int mMinHeight;

	public Divider(Context context) {
		super(context);
		applyStyle();
	}

	public Divider(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle();
	}

	public Divider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyStyle();
	}

	private void applyStyle() {
		// Must run before setMinimumHeight; otherwise mMinHeight is still 0.
		ButterKnife.bind(this);
		setBackgroundColor(ThemeManager.get().getColor(R.string.K_DELIMITER_COLOR));
		setMinimumHeight(mMinHeight);
	}

}
