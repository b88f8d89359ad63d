package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalralor.app_754.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.FontCache;

/**
 * A text in the theme's font and main text colour, keeping the style (bold, italic) the layout
 * gives it.
 */
public class StyledTextView extends TextView {

	public StyledTextView(Context context) {
		super(context);
		init();
	}

	public StyledTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// In the layout editor neither the theme font nor its colour is applied.
		if (isInEditMode()) {
			return;
		}
		// Keeps the bold or italic the layout set; with no typeface at all, normal.
		int style = getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle();
		Typeface typeface = FontCache.get(getContext(), ThemeManager.get().getFont(), style);
		// If no font is found for the theme, the typeface the layout gave stays.
		if (typeface != null) {
			setTypeface(typeface);
		}
		setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
	}
}
