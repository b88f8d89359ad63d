package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of action buttons (like, favorite, comment, share) under a detail screen's header.
 */
public class ActionPanel extends LinearLayout {

	public ActionPanel(Context context) {
		super(context);
		// Both constructors force horizontal, overriding any orientation the layout sets.
		setOrientation(HORIZONTAL);
	}

	public ActionPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** A themed button of the type, made for this panel and not yet added to it. */
	public ActionButton createDefaultActionButton(ActionButton.Type type, View.OnClickListener listener) {
		return ActionButton.createDefault(type, this, listener);
	}

	/** Shows these buttons, in this order, in place of the ones shown before. */
	public void setUpActionButtons(ActionButton[] buttons) {
		// Removes every child, not only the earlier buttons. Null entries are skipped, so the
		// array may hold empty slots.
		removeAllViews();
		for (ActionButton button : buttons) {
			if (button != null) {
				addView(button);
			}
		}
	}
}
