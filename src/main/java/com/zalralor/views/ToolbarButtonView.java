/*
 * Toolbar button that inflates either an icon-font layout or a plain text layout into itself. It
 * sets the button's text from a string resource and colors it with the navigation bar icon color.
 * setEnable and setTextColor act on whichever of the two views got bound.
 */
package com.zalralor.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.app_754.R;
import com.zalralor.config.ThemeManager;

public class ToolbarButtonView extends FrameLayout {

    /**
     * Nullable because the binder uses optional lookups; getButtonText picks the one that is
     * non-null.
     */
    @Nullable @BindView(R.id.icon_toolbar_button) FontIcon mIconToolbarButton;
    @Nullable @BindView(R.id.text_toolbar_button) TextView mTextToolbarButton;

    @BindDimen(R.dimen.toolbarIconTextSize) int mToolbarIconTextSize;
    @BindDimen(R.dimen.toolbarIconTextSizeLarge) int mToolbarIconTextSizeLarge;

    private static final float ENABLED_ALPHA = 1;
    private static final float DISABLED_ALPHA = .5f;

    /**
     * string is a resource id used for the text and, for icon buttons, for the size choice; isFont
     * selects which layout is inflated.
     */
    public ToolbarButtonView(Context context, int string, boolean isFont) {
        super(context);
        if (isFont) {
            initFontIconButton(context, string);
        } else {
            initStringButton(context, string);
        }
    }

    /**
     * Fades the bound text view to half opacity when disabled and calls setEnabled on this frame.
     */
    public void setEnable(boolean enable) {
        TextView buttonView = getButtonText();
        if (enable) {
            buttonView.setAlpha(ENABLED_ALPHA);
            setEnabled(true);
        } else {
            buttonView.setAlpha(DISABLED_ALPHA);
            setEnabled(false);
        }
    }

    public void setTextColor(int color) {
        getButtonText().setTextColor(color);
    }

    private void initFontIconButton(Context context, int text) {
        View view = LayoutInflater.from(context).inflate(R.layout.icon_toolbar_button, this, true);
        ButterKnife.bind(this, view);
        setButtonValues(context, mIconToolbarButton, text);
        // Only the info icon gets the larger size; every other icon gets mToolbarIconTextSize.
        if (text == R.string.ic_info) {
            mIconToolbarButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mToolbarIconTextSizeLarge);
        } else {
            mIconToolbarButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mToolbarIconTextSize);
        }
    }

    private void initStringButton(Context context, int text) {
        View view = LayoutInflater.from(context).inflate(R.layout.text_toolbar_button, this, true);
        ButterKnife.bind(this, view);
        setButtonValues(context, mTextToolbarButton, text);
    }

    private void setButtonValues(Context context, TextView v, int text) {
        v.setText(context.getString(text));
        v.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
    }

    /**
     * Prefers the text view and falls back to the icon view, which is the one bound when the icon
     * layout was inflated.
     */
    private TextView getButtonText() {
        return mTextToolbarButton == null ? mIconToolbarButton : mTextToolbarButton;
    }
}
