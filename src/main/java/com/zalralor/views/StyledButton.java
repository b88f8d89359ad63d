/*
 * Button that styles itself from ThemeManager colors, the Butter Knife–bound text size and a
 * cached font, and dims its background when disabled. Only the constructors that take an
 * AttributeSet apply the style.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.zalralor.app_754.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.FontCache;

public class StyledButton extends Button {

    @BindDimen(R.dimen.buttonTextSize) int mTextSize;

    public static final int ENABLED_ALPHA = 255;
    public static final int DISABLED_ALPHA = 128;

    public StyledButton(Context context) {
        super(context);
    }

    public StyledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public StyledButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Alpha acts on the background drawable, so with DISABLED_ALPHA 128 of 255 the button
        // color shows at about half opacity while the text is untouched.
        getBackground().setAlpha(enabled ? ENABLED_ALPHA : DISABLED_ALPHA);
    }

    private void applyStyle() {
        // Must run before setTextSize, since this bind is what fills mTextSize.
        ButterKnife.bind(this);

        setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_ICON_COLOR));
        setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setAllCaps(true);
        // The font type comes from the current typeface so its style is kept; a null result leaves
        // the platform font in place.
        Typeface tf = FontCache.get(this.getContext(), ThemeManager.get().getFont(),
                FontCache.getFontType(getTypeface()));
        if(tf != null){
            setTypeface(tf);
        }

    }

}
