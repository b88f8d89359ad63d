/*
 * Binds and unbinds the player detail activity's view pager on top of the base detail binder. bind
 * lets the parent bind its own views first and reuses the unbinder it returns, then looks up the
 * required pager view by id and casts it into the activity's field.
 */
package com.zalralor.devpackage.roster.player.detail;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseDetailMvpActivity$$ViewBinder;

public class PlayerDetailActivity$$ViewBinder<T extends PlayerDetailActivity> extends BaseDetailMvpActivity$$ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The cast expects the parent to return this class's InnerUnbinder, which the createUnbinder
    // override below produces.
    InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    return unbinder;
  }

  @Override protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends PlayerDetailActivity> extends BaseDetailMvpActivity$$ViewBinder.InnerUnbinder<T> {
    protected InnerUnbinder(T target) {
      super(target);
    }

    @Override protected void unbind(T target) {
      super.unbind(target);
      // The parent's fields are cleared first, then the pager, so the activity keeps no reference
      // to any bound view.
      target.viewPager = null;
    }
  }
}
