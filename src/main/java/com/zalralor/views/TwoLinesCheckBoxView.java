/*
 * Shows a themed row with a title line, a smaller description line and a checkbox, filled from XML
 * attributes at construction. Each check change goes from the binder's listener to
 * onCheckedChanged, which forwards it to the listener set with setCheckChangeListener, if one is
 * set.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

import com.zalralor.app_754.R;

public class TwoLinesCheckBoxView extends LinearLayout {
  @BindView(R.id.text_title) TextView mTextViewTitle;
  @BindView(R.id.text_description) TextView mTextViewDescription;
  @BindView(R.id.checkbox) CheckBox mCheckBoxView;
  /**
   * Holds one listener; a later setCheckChangeListener call replaces it, and null turns forwarding
   * off.
   */
  private OnCheckChangedListener mListener;

  public TwoLinesCheckBoxView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context, attrs);
  }

  public TwoLinesCheckBoxView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews(context, attrs);
  }

  /**
   * A missing checked attribute defaults to false.
   */
  private void initViews(Context context, AttributeSet attrs) {
    TypedArray arr = context.getTheme()
        .obtainStyledAttributes(attrs, com.zalralor.devpackage.R.styleable.TwoLinesCheckBoxView, 0, 0);
    try {
      View v = LayoutInflater.from(context).inflate(R.layout.view_two_lines_checkbox, this, true);
      ButterKnife.bind(this, v);
      v.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
      // Sizes 16 here and 12 below use TextView's default unit, scaled pixels.
      mTextViewTitle.setTextSize(16);
      mTextViewTitle.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TITLE_COLOR));
      String title = arr.getString(com.zalralor.devpackage.R.styleable.TwoLinesCheckBoxView_checkboxTitle);
      mTextViewTitle.setText(Utils.isEmpty(title) ? "" : title);
      mTextViewDescription.setTextSize(12);
      mTextViewDescription.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
      String description = arr.getString(com.zalralor.devpackage.R.styleable.TwoLinesCheckBoxView_description);
      mTextViewDescription.setText(Utils.isEmpty(description) ? "" : description);
      ViewBuilder.checkBox(mCheckBoxView);
      boolean checked = arr.getBoolean(com.zalralor.devpackage.R.styleable.TwoLinesCheckBoxView_checked, false);
      // No listener can be set during construction, so a checked state from XML is never reported
      // to one.
      mCheckBoxView.setChecked(checked);
    } finally {
      arr.recycle();
    }
  }

  public void setCheckChangeListener(OnCheckChangedListener listener) {
    this.mListener = listener;
  }

  @OnCheckedChanged(R.id.checkbox)
  void onCheckedChanged(boolean checked) {
    if (mListener != null) {
      mListener.onCheckChanged(checked);
    }
  }

  /**
   * Receives the new checked state after each change of the checkbox.
   */
  public interface OnCheckChangedListener {
    void onCheckChanged(boolean value);
  }
}
