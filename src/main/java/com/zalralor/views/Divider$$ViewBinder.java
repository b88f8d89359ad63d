/*
 * Binds a Divider's mMinHeight to the dividerHeight dimension in pixels. No views are bound, so it
 * returns Unbinder.EMPTY.
 */
package com.zalralor.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_754.R;

public class Divider$$ViewBinder<T extends Divider> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    target.mMinHeight = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.dividerHeight);
    return Unbinder.EMPTY;
  }
}
