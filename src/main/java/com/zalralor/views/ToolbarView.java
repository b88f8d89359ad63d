/*
 * Provides a themed toolbar row with an up button, a title and optional subtitle, a row of added
 * buttons, an expandable search field and a sliding error banner. Construction inflates the layout
 * into the view itself, binds the child fields through ButterKnife, records the banner's resting
 * offset and applies ThemeManager colors. Callers then add buttons, set texts and colors, enable
 * search with addSearchView or show a timed error with showMessageError, each acting on the bound
 * child views.
 */
package com.zalralor.views;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalralor.app_754.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.SearchViewFormatter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

public class ToolbarView extends LinearLayout {
  private final int ERROR_MESSAGE_DURATION = 250;
  /**
   * One message cycle lasts 250 + 2000 + 250 = 2500 ms: slide in, stay, slide out.
   */
  private final int ERROR_MESSAGE_DELAY = 2000;
  /**
   * Alpha on the 0 to 255 scale for the search hint, just under half opacity.
   */
  private final int SEARCH_ALPHA = 126;
  @BindView(R.id.layout_toolbar) LinearLayout mLayoutToolbar;
  @BindView(R.id.layout_title) LinearLayout mLayoutTitle;
  @BindView(R.id.toolbar_title) TextView mTextTitle;
  @BindView(R.id.toolbar_subtitle) TextView mTextSubtitle;
  @BindView(R.id.search_view) SearchView mSearchView;
  @BindView(R.id.up_button_layout) LinearLayout mLayoutUpButton;
  @BindView(R.id.up_button) FontIcon mIconUp;
  @BindView(R.id.buttons_layout) LinearLayout mLayoutButtons;
  @BindView(R.id.layout_message_error) FrameLayout mLayoutMessage;
  @BindView(R.id.text_message_error) TextView mTextMessage;
  /**
   * The banner's hidden translationY from the layout, which it slides back to.
   */
  private int mMessageLayoutTranslationY;
  @BindString(R.string.search) String searchValue;

  public ToolbarView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context, attrs);
  }

  public ToolbarView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews(context, attrs);
  }

  private void initViews(Context context, AttributeSet attrs) {
    TypedArray arr = context.getTheme()
        .obtainStyledAttributes(attrs, com.zalralor.devpackage.R.styleable.ToolbarView, 0, 0);
    try {
      // With attachToRoot true the layout's views are added under this toolbar, so binding has to
      // follow and must come before any field is used.
      View v = LayoutInflater.from(context).inflate(R.layout.view_toolbar, this, true);
      ButterKnife.bind(this, v);
      // Read before any animation moves the banner, so it captures the layout's resting offset.
      mMessageLayoutTranslationY = (int) mLayoutMessage.getTranslationY();
      mLayoutToolbar.setBackground(new ColorDrawable(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR)));
      String title = arr.getString(com.zalralor.devpackage.R.styleable.ToolbarView_toolbarTitle);
      mTextTitle.setText(title == null ? "" : title);
      mTextTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
      String subtitle = arr.getString(com.zalralor.devpackage.R.styleable.ToolbarView_toolbarSubtitle);
      // With no subtitle attribute the subtitle keeps the visibility set in the layout.
      if (!TextUtils.isEmpty(subtitle)) {
        mTextSubtitle.setVisibility(VISIBLE);
        mTextSubtitle.setText(subtitle);
      }
      mTextSubtitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR));
      mIconUp.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR));
      // The keyboard is hidden before going back; the cast requires the view's context to be an
      // Activity.
      mLayoutUpButton.setOnClickListener(v1 -> {
        ViewBuilder.hideSoftKeyboard(v1);
        ((Activity) v1.getContext()).onBackPressed();
      });
      ViewCompat.setElevation(mLayoutToolbar, Utils.pix(6));
    } finally {
      // In finally so the attribute array is returned even when inflation or binding throws.
      arr.recycle();
    }
  }

  /**
   * Passes true where addTextButton passes false; each new button goes after the existing ones in
   * the row.
   */
  public ToolbarButtonView addIconButton(int resId) {
    return addButton(new ToolbarButtonView(getContext(), resId, true));
  }

  public ToolbarButtonView addTextButton(int resId) {
    return addButton(new ToolbarButtonView(getContext(), resId, false));
  }

  private ToolbarButtonView addButton(ToolbarButtonView s) {
    mLayoutButtons.addView(s);
    return s;
  }

  /**
   * Removes every child of the buttons row, not only ToolbarButtonView ones.
   */
  public void clearIcons() {
    mLayoutButtons.removeAllViews();
  }

  public void setTitle(int id) {
    mTextTitle.setText(getContext().getString(id));
  }

  public void setTitle(String title) {
    mTextTitle.setText(title);
  }

  /**
   * Null or empty text is ignored, leaving the previous subtitle and its visibility, so this
   * cannot hide the subtitle.
   */
  public void setSubtitle(String subTitle) {
    if (!TextUtils.isEmpty(subTitle)) {
      mTextSubtitle.setVisibility(VISIBLE);
      mTextSubtitle.setText(subTitle);
    }
  }

  /**
   * -1 hides the up button; any other value is a string resource shown as the icon's text. The
   * returned layout lets callers replace the default back-press listener.
   */
  public View setUpButtonResource(int resId) {
    if (resId == -1) {
      mLayoutUpButton.setVisibility(GONE);
    } else {
      mLayoutUpButton.setVisibility(VISIBLE);
      mIconUp.setText(getContext().getString(resId));
    }
    return mLayoutUpButton;
  }

  public FontIcon getIconUp() {
    return mIconUp;
  }

  /**
   * Other kinds of children in the row keep their color; the up icon is always recolored.
   */
  public void setIconsColor(int color) {
    for (int i = 0; i < mLayoutButtons.getChildCount(); i++) {
      if (mLayoutButtons.getChildAt(i) instanceof ToolbarButtonView) {
        ((ToolbarButtonView) mLayoutButtons.getChildAt(i)).setTextColor(color);
      }
    }
    mIconUp.setTextColor(color);
  }

  public void setBg(Drawable d) {
    mLayoutToolbar.setBackground(d);
  }

  public void showMessageError(String message) {
    mTextMessage.setText(message);
    // Delay is reset to 0 because the view's animator keeps the 2000 ms delay from the previous
    // hide, which would otherwise hold back this message.
    mLayoutMessage.animate()
        .setStartDelay(0)
        .translationY(0)
        .setDuration(ERROR_MESSAGE_DURATION)
        .setListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animator) {
          }

          @Override
          public void onAnimationEnd(Animator animator) {
            // The listener is cleared because the animator keeps it; otherwise the end of this
            // hide would call onAnimationEnd again and restart the hide.
            mLayoutMessage.animate()
                .setListener(null)
                .translationY(mMessageLayoutTranslationY)
                .setDuration(ERROR_MESSAGE_DURATION)
                .setStartDelay(ERROR_MESSAGE_DELAY)
                .start();
          }

          @Override
          public void onAnimationCancel(Animator animator) {
          }

          @Override
          public void onAnimationRepeat(Animator animator) {
          }
        })
        .start();
  }

  /**
   * Each call re-applies the formatting and replaces the focus listener. With title color
   * 0xFFFFFFFF the hint color becomes 0x7EFFFFFF, since 126 is 0x7E.
   */
  public SearchView addSearchView() {
    mSearchView.setVisibility(VISIBLE);
    mSearchView.setQueryHint(searchValue);
    int iconAndTitleColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR); // set in theme n bar title color
    int iconColor = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_ICON_COLOR);

    // hint uses the title color with reduced alpha
    new SearchViewFormatter()
        .setSearchBackGroundColorResource(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR))
        .setInsideSearchIconVisible(false)
        .setSearchTextColorResource(iconAndTitleColor)
        .setSearchHintColorResource(Color.argb(SEARCH_ALPHA, Color.red(iconAndTitleColor), Color.green(iconAndTitleColor), Color.blue(iconAndTitleColor)))
        .setSearchCloseColorResource(iconColor)
        .setSearchIconOutsideColorResource(iconColor)
        .setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        .format(mSearchView);

    // On focus the title is hidden and the search view gets width 0 with weight 1, filling the
    // row's free space; on focus loss it returns to its content width and is iconified.
    mSearchView.setOnQueryTextFocusChangeListener((v, gainFocus) -> {
      if (gainFocus) {
        mLayoutTitle.setVisibility(GONE);
        LayoutParams ll = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.f);
        mSearchView.setLayoutParams(ll);
      } else {
        mLayoutTitle.setVisibility(VISIBLE);
        LayoutParams ll = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.f);
        mSearchView.setLayoutParams(ll);
        mSearchView.setIconified(true);
      }
    });
    return mSearchView;
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Shows a short toast when the hardware keyboard becomes available or hidden; an undefined
    // state shows nothing.
    if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
      Toast.makeText(getContext(), "TB!  keyboard visible", Toast.LENGTH_SHORT).show();
    } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
      Toast.makeText(getContext(), "TB! keyboard hidden", Toast.LENGTH_SHORT).show();
    }
  }
}
