/*
 * Radio button that shows its checked state as an icon-font glyph in its own text instead of a
 * button drawable. Each constructor calls init, which sets the first glyph and registers a private
 * listener with the superclass. On every later check change that listener swaps the text between
 * the two icon strings, then forwards the event to whatever listener the caller set through the
 * overridden setter.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.zalralor.app_754.R;

/**
 * Radio button that shows font icons instead of the button drawable.
 */
public class FontRadioButton extends RadioButton {

    /**
     * Created during field initialization, which runs before any constructor body calls init, so
     * it already exists when init registers it.
     */
    InternalCheckedChangeListener internalCheckedChangeListener = new InternalCheckedChangeListener();

    public FontRadioButton(Context context) {
        super(context);
        init();
    }

    public FontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FontRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // With the default drawable removed, the text glyph is the only visible check indicator.
        setButtonDrawable(null);
        setTypeface(FontIcon.iconTypeface);

        Resources res = getContext().getResources();
        iconDefault = res.getString(R.string.ic_not_checked);
        iconChecked = res.getString(R.string.ic_checked);
        // Sets the starting glyph here because the listener only reacts to later changes.
        setText(isChecked() ? iconChecked : iconDefault);
        // Registered through super because this class's own setter only stores the caller's
        // listener for forwarding.
        super.setOnCheckedChangeListener(internalCheckedChangeListener);
    }

    private String iconDefault, iconChecked;


    /**
     * Keeps the caller's listener; while it is null, only the glyph is updated.
     */
    private class InternalCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

        OnCheckedChangeListener listener;

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            setText(isChecked? iconChecked: iconDefault );
            if(listener!=null)
                listener.onCheckedChanged(compoundButton, isChecked);
        }
    }



    /**
     * Stores the caller's listener for forwarding instead of replacing the internal one, so the
     * glyph keeps following the checked state; passing null stops forwarding.
     */
    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
        this.internalCheckedChangeListener.listener = listener;
    }
}
