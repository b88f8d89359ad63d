/*
 * Binds and unbinds the three views of the players list fragment. bind creates the unbinder, looks
 * up each required view by id and casts it into the matching field. The returned unbinder nulls
 * those same fields once and refuses a second call.
 */
package com.zalralor.devpackage.roster.player.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.devpackage.R;

public class PlayersListFragment$$ViewBinder<T extends PlayersListFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);

    View view;
    view = finder.findRequiredView(source, R.id.layout_container, "field 'mLayout'");
    target.mLayout = finder.castView(view, R.id.layout_container, "field 'mLayout'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.progress_component_large, "field 'mProgress'");
    // mProgress is a plain View field, so the found view is assigned without a cast.
    target.mProgress = view;
    return unbinder;
  }

  /**
   * Overridable so a subclass binder can supply its own InnerUnbinder that clears extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends PlayersListFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target is nulled after the first unbind, so a second call throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * An overriding subclass calls super and then nulls its own fields, as the detail activity's
     * binder does.
     */
    protected void unbind(T target) {
      target.mLayout = null;
      target.mRecyclerView = null;
      target.mProgress = null;
    }
  }
}
