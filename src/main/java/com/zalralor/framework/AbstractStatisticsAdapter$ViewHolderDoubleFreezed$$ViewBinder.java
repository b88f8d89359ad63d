/*
 * Fills the two frame-layout fields of a ViewHolderDoubleFreezed from a source view and hands back
 * an Unbinder that later nulls them. Each id is looked up with findOptionalView, so a missing view
 * leaves its field null instead of failing.
 */
package com.zalralor.framework;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_754.R;

public class AbstractStatisticsAdapter$ViewHolderDoubleFreezed$$ViewBinder<T extends AbstractStatisticsAdapter.ViewHolderDoubleFreezed> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findOptionalView(source, R.id.layout_first, null);
    target.mLayoutFirst = finder.castView(view, R.id.layout_first, "field 'mLayoutFirst'");
    view = finder.findOptionalView(source, R.id.layout_second, null);
    target.mLayoutSecond = finder.castView(view, R.id.layout_second, "field 'mLayoutSecond'");
    return unbinder;
  }

  /**
   * Protected so a subclass can return an InnerUnbinder that also clears fields of its own.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends AbstractStatisticsAdapter.ViewHolderDoubleFreezed> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // The first unbind nulls target, so a second call throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mLayoutFirst = null;
      target.mLayoutSecond = null;
    }
  }
}
