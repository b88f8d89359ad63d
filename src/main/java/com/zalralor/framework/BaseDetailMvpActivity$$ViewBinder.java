/*
 * Binds the toolbar view into a BaseDetailMvpActivity and hands back an unbinder that clears it
 * again. bind finds the required R.id.toolbar_view in the source, casts it to ToolbarView and
 * stores it in target.toolbar. The returned InnerUnbinder keeps the target until unbind runs once.
 */
package com.zalralor.framework;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_754.R;
import com.zalralor.views.ToolbarView;

public class BaseDetailMvpActivity$$ViewBinder<T extends BaseDetailMvpActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    target.toolbar = (ToolbarView) finder.castView((View) finder.findRequiredView(source, R.id.toolbar_view, "field 'toolbar'"), R.id.toolbar_view, "field 'toolbar'");
    return unbinder;
  }

  /**
   * Protected so a subclass binder can return its own InnerUnbinder subclass that clears more
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  public static class InnerUnbinder<T extends BaseDetailMvpActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws, because the first one set target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Overridable per-field reset; unbind calls it before dropping its reference to the target.
     */
    protected void unbind(T target) {
      target.toolbar = null;
    }
  }
}
