/*
 * TextView that renders icon glyphs by applying one shared typeface, loaded from the bundled icon
 * font asset, in each of its three constructors.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalralor.helpers.App;

/**
 * A TextView that draws its text, an R.string.ic_* glyph, in the app's icon font.
 */
public class FontIcon extends TextView {
	/**
	 * Loaded once at class initialization and shared by every instance; constructors read it when
	 * called, so reassigning it changes only icons built afterwards.
	 */
	public static Typeface iconTypeface = Typeface.createFromAsset(App.get().getAssets(), "fonts/iconfont.ttf");

	public FontIcon(Context context) {
		super(context);
		setTypeface(iconTypeface);
	}

	public FontIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(iconTypeface);
	}

	public FontIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(iconTypeface);
	}
}
