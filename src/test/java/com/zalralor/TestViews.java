package com.zalralor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.app_754.R;
import com.zalralor.views.ToolbarButtonView;

/**
 * Finding what a user sees on a screen: the toolbar button with a label or glyph, a view showing
 * a text.
 */
public final class TestViews {
	private TestViews() {
	}

	/** The toolbar's button showing the string, or null. */
	public static ToolbarButtonView toolbarButton(Activity activity, int textRes) {
		ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.buttons_layout);
		String text = activity.getString(textRes);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// Any TextView inside the button may match, so both a label string and a glyph string
			// find it; the first match wins.
			if (buttons.getChildAt(i) instanceof ToolbarButtonView && findText(buttons.getChildAt(i), text) != null) {
				return (ToolbarButtonView) buttons.getChildAt(i);
			}
		}
		return null;
	}

	/** The first visible-or-not TextView under root whose text is the given one, or null. */
	public static TextView findText(View root, String text) {
		// An exact match on the shown text; visibility is not checked.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Measures and lays the view out on a phone-sized area, as a frame would. */
	public static void layOut(View view) {
		// EXACTLY makes the view take 480 by 1600 whatever its layout params ask.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 1600);
	}
}
