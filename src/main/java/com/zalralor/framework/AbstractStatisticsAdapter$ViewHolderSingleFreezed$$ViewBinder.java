/*
 * Binds the layout_first frame of a ViewHolderSingleFreezed and returns an Unbinder that clears it
 * again. The view is fetched with findOptionalView, so a layout lacking that id yields a null
 * field rather than an error.
 */
package com.zalralor.framework;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_754.R;

public class AbstractStatisticsAdapter$ViewHolderSingleFreezed$$ViewBinder<T extends AbstractStatisticsAdapter.ViewHolderSingleFreezed> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is made before any lookup and keeps the target until unbind clears it.
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findOptionalView(source, R.id.layout_first, null);
    target.mLayoutFirst = finder.castView(view, R.id.layout_first, "field 'mLayoutFirst'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends AbstractStatisticsAdapter.ViewHolderSingleFreezed> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Guards against a second unbind after target was already nulled.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mLayoutFirst = null;
    }
  }
}
