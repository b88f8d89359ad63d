/*
 * Looks up the text_item view inside a source view, stores it in a ViewHolderItem's mTextItem, and
 * returns an Unbinder that nulls it again. The lookup is optional, so a layout without that id
 * leaves the field null instead of raising an error.
 */
package com.zalralor.framework;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_754.R;

public class AbstractStatisticsAdapter$ViewHolderItem$$ViewBinder<T extends AbstractStatisticsAdapter.ViewHolderItem> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findOptionalView(source, R.id.text_item, null);
    target.mTextItem = finder.castView(view, R.id.text_item, "field 'mTextItem'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends AbstractStatisticsAdapter.ViewHolderItem> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Unbinding works once: the first call nulls target, and any later call fails here with
      // IllegalStateException.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mTextItem = null;
    }
  }
}
