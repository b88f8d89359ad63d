/*
 * Edit text styled from ThemeManager, with text and hint colors, a tinted background, a cached
 * font and a pixel text size bound by Butter Knife. Optional textColor and hintColor XML
 * attributes name theme color keys that override the default colors. Only the AttributeSet
 * constructors style the view.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.zalralor.app_754.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.FontCache;

public class StyledEditText extends EditText {

    @BindDimen(R.dimen.editTextTextSize) int mTextSize;

    public StyledEditText(Context context) {
        super(context);
    }

    public StyledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomAttrs(context, attrs);
    }

    public StyledEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomAttrs(context, attrs);
    }

    private void applyCustomAttrs(Context context, AttributeSet attrs) {
        // Fills mTextSize, so it must come before setTextSize.
        ButterKnife.bind(this);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));
        setHintTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                com.zalralor.devpackage.R.styleable.StyledEditText, 0, 0);

        // Read as strings because they hold ThemeManager color keys, not color values. They are
        // applied after the defaults above so they win when present.
        String textColor = a.getString(com.zalralor.devpackage.R.styleable.StyledEditText_textColor);
        String hintColor = a.getString(com.zalralor.devpackage.R.styleable.StyledEditText_hintColor);
        // Recycled right away, since both values are already copied into Strings.
        a.recycle();

        if(!TextUtils.isEmpty(textColor)) setTextColor(ThemeManager.get().getColor(textColor));
        if(!TextUtils.isEmpty(hintColor)) setHintTextColor(ThemeManager.get().getColor(hintColor));

        // SRC_ATOP recolors the background's visible pixels with the divider color while keeping
        // its shape.
        getBackground().setColorFilter(ThemeManager.get().getColor(R.string.K_COMMENT_BAR_DIVIDER_COLOR),
                PorterDuff.Mode.SRC_ATOP);

        Typeface tf = FontCache.get(this.getContext(), ThemeManager.get().getFont(),
                FontCache.getFontType(getTypeface()));

        if(tf != null){
            setTypeface(tf);
        }
    }

}
