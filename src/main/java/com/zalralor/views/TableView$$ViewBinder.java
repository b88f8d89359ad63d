/*
 * Generated Butter Knife binder that finds the header and table views in the inflated layout and
 * stores them on the TableView. The returned unbinder nulls both fields again.
 */
package com.zalralor.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.zalralor.app_754.R;

// Generated code from Butter Knife. Do not modify!
public class TableView$$ViewBinder<T extends TableView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    TableView$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // A required lookup, so Butter Knife throws if the id is absent, naming the quoted field in
    // its message.
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    target.mHeader = finder.castView(view, R.id.header, "field 'mHeader'");
    view = finder.findRequiredView(source, R.id.table, "field 'mTable'");
    target.mTable = finder.<TableFixHeaders>castView(view, R.id.table, "field 'mTable'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends TableView> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Unbinding twice throws, since target is cleared after the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mHeader = null;
      target.mTable = null;
    }
  }
}
