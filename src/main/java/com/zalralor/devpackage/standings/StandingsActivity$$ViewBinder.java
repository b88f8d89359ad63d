/*
 * Wires a StandingsActivity's two table fields, its progress view and its root layout to views
 * found under the given source, and returns an unbinder that nulls all four. Each view is looked
 * up by id and then cast to its field's type. A missing id or a wrong type stops the bind at that
 * field.
 */
package com.zalralor.devpackage.standings;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.devpackage.R;

/**
 * Binds the two standings tables, the progress and the root layout; each one is required.
 */
public class StandingsActivity$$ViewBinder<T extends StandingsActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // The string passed with each id names the target field in the error raised when that view is
    // absent or of the wrong type.
    view = finder.findRequiredView(source, R.id.table_pacific_devision, "field 'mTablePacific'");
    target.mTablePacific = finder.castView(view, R.id.table_pacific_devision, "field 'mTablePacific'");
    view = finder.findRequiredView(source, R.id.table_western_conference, "field 'mTableWestern'");
    target.mTableWestern = finder.castView(view, R.id.table_western_conference, "field 'mTableWestern'");
    view = finder.findRequiredView(source, R.id.progress_component_large, "field 'mProgress'");
    target.mProgress = finder.castView(view, R.id.progress_component_large, "field 'mProgress'");
    view = finder.findRequiredView(source, R.id.layout_root, "field 'mLayoutRoot'");
    target.mLayoutRoot = finder.castView(view, R.id.layout_root, "field 'mLayoutRoot'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends StandingsActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // The unbinder may run only once per bind: after clearing the fields it drops its target, so
      // a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mTablePacific = null;
      target.mTableWestern = null;
      target.mProgress = null;
      target.mLayoutRoot = null;
    }
  }
}
