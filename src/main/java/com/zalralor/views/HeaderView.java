/*
 * Header layout set up from XML attributes. It inflates its layout into itself, binds the title
 * and divider fields by id, then applies a text size of 16, the theme's additional text color, the
 * label attribute and the divider visibility attribute. The styled attribute array is recycled in
 * a finally block, so it is released even when setup throws.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.app_754.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.Utils;

public class HeaderView extends LinearLayout {

    @BindView(R.id.text_title)
    TextView mTextViewTitle;

    @BindView(R.id.divider)
    Divider mDivider;

    public HeaderView(Context context, AttributeSet attr) {
        super(context, attr);
        initViews(context, attr);
    }

    public HeaderView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initViews(context, attr);
    }

    private void initViews(Context context, AttributeSet attr) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attr,
                com.zalralor.devpackage.R.styleable.HeaderView, 0, 0);
        try {
            // Inflation must come before ButterKnife.bind, since binding looks the views up inside
            // the inflated tree.
            View view = LayoutInflater.from(context).inflate(R.layout.view_header, this, true);
            ButterKnife.bind(this, view);

            mTextViewTitle.setTextSize(16);
            mTextViewTitle.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));

            String label = array.getString(com.zalralor.devpackage.R.styleable.HeaderView_label);
            // A missing or empty label attribute shows as empty text.
            mTextViewTitle.setText(Utils.isEmpty(label) ? "" : label);

            // The divider stays hidden unless hasDivider is set to true.
            mDivider.setVisibility(array.getBoolean(com.zalralor.devpackage.R.styleable.HeaderView_hasDivider, false) ? View.VISIBLE : View.GONE);
        } finally {
            array.recycle();
        }
    }

    /**
     * Relies on the title bound during construction; null or empty input clears the text.
     */
    public void setText(String value) {
        mTextViewTitle.setText(Utils.isEmpty(value) ? "" : value);
    }
}
