/*
 * Checkbox whose button tint follows the theme's content icon color, applied only in the
 * constructors that receive an AttributeSet.
 */
package com.zalralor.views;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.zalralor.app_754.R;
import com.zalralor.config.ThemeManager;

public class StyledCheckBox extends AppCompatCheckBox {

    public StyledCheckBox(Context context) {
        super(context);
    }

    public StyledCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomAttrs();
    }

    public StyledCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomAttrs();
    }

    private void applyCustomAttrs() {
        // Runs after the super constructor, so this tint overrides any button tint given in XML.
        setSupportButtonTintList(ThemeManager.FACTORY.newTextColorStates(R.string.K_CONTENT_ICON_COLOR));
    }
}
