/*
 * Wires a PlayerInfoFragment's three view fields to views found under the given source and returns
 * an unbinder that sets them back to null. bind must run before the fragment uses mInfoContainer
 * or either table. The unbinder works once per bind, because it forgets its target after clearing
 * the fields.
 */
package com.zalralor.devpackage.roster.player.detail.info;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.devpackage.R;
import com.zalralor.views.TableView;

/**
 * Binds the info rows' container and the two statistics tables; each one is required.
 */
public class PlayerInfoFragment$$ViewBinder<T extends PlayerInfoFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // Each lookup fails if the id is absent, and castView fails if the view is not of the field's
    // type. The string names the field in that error.
    view = finder.findRequiredView(source, R.id.player_info_container, "field 'mInfoContainer'");
    target.mInfoContainer = finder.castView(view, R.id.player_info_container, "field 'mInfoContainer'");
    view = finder.findRequiredView(source, R.id.table_regular, "field 'mTableRegular'");
    target.mTableRegular = finder.castView(view, R.id.table_regular, "field 'mTableRegular'");
    view = finder.findRequiredView(source, R.id.table_playoff, "field 'mTablePlayoff'");
    target.mTablePlayoff = finder.castView(view, R.id.table_playoff, "field 'mTablePlayoff'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends PlayerInfoFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind throws instead of silently clearing the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mInfoContainer = null;
      target.mTableRegular = null;
      target.mTablePlayoff = null;
    }
  }
}
