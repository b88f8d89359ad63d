/*
 * Provides a CheckBox that draws its check mark as an icon-font glyph in its text instead of a
 * button drawable. When checked, the text is the selected-checkbox glyph; when unchecked, it is
 * empty.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.zalralor.app_754.R;

public class FontCheckBox extends CheckBox {

    private String iconChecked;
    private String iconDefault;

    public FontCheckBox(Context context) {
        super(context, null);
        init();
    }

    public FontCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init(){
        // Removes the standard check mark, so only the glyph text shows.
        setButtonDrawable(null);
        setTypeface(FontIcon.iconTypeface);
        Resources res = getContext().getResources();
        iconDefault = "";
        iconChecked = res.getString(R.string.ic_checkbox_selected);
        // Sets the text again because the CompoundButton constructor can call the setChecked
        // override before these fields are filled, which would leave no glyph.
        setText(isChecked() ? iconChecked : iconDefault);
    }

    @Override
    public void setChecked(boolean checked) {
        // The text is updated before super.setChecked, so it already matches when check listeners
        // run.
        setText(checked ? iconChecked : iconDefault);
        super.setChecked(checked);
    }
}
