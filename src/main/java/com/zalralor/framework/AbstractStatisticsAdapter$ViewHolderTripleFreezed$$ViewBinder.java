/*
 * Binds the three frame layouts layout_first, layout_second and layout_third of a
 * ViewHolderTripleFreezed from a source view, and returns an Unbinder that sets all three back to
 * null. Each lookup is optional, so an absent id leaves only that field null while the others
 * still bind.
 */
package com.zalralor.framework;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_754.R;

public class AbstractStatisticsAdapter$ViewHolderTripleFreezed$$ViewBinder<T extends AbstractStatisticsAdapter.ViewHolderTripleFreezed> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    view = finder.findOptionalView(source, R.id.layout_first, null);
    target.mLayoutFirst = finder.castView(view, R.id.layout_first, "field 'mLayoutFirst'");
    view = finder.findOptionalView(source, R.id.layout_second, null);
    target.mLayoutSecond = finder.castView(view, R.id.layout_second, "field 'mLayoutSecond'");
    view = finder.findOptionalView(source, R.id.layout_third, null);
    target.mLayoutThird = finder.castView(view, R.id.layout_third, "field 'mLayoutThird'");
    return unbinder;
  }

  /**
   * Overridable factory for the unbinder that bind returns.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder(target);
  }

  protected static class InnerUnbinder<T extends AbstractStatisticsAdapter.ViewHolderTripleFreezed> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // The first unbind nulls target, so this check turns a repeated call into an
      // IllegalStateException.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // Clears exactly the three fields that bind assigned.
      target.mLayoutFirst = null;
      target.mLayoutSecond = null;
      target.mLayoutThird = null;
    }
  }
}
