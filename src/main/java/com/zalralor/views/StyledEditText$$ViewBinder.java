/*
 * Generated Butter Knife binder that reads editTextTextSize as whole pixels into mTextSize. No
 * views are bound, so the returned unbinder does nothing.
 */
package com.zalralor.views;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_754.R;

// Generated code from Butter Knife. Do not modify!
public class StyledEditText$$ViewBinder<T extends StyledEditText> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    target.mTextSize = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.editTextTextSize);
    return Unbinder.EMPTY;
  }
}
