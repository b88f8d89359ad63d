/*
 * Wires a PlayersListAdapter.VHItem's four view fields to views found under the given source and
 * returns an unbinder that nulls them again. Lookups run in field order and stop at the first
 * missing id or wrong type, so the fields before that point are already set. The unbinder works
 * once, after which it drops its target.
 */
package com.zalralor.devpackage.roster.player.list;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.devpackage.R;

/**
 * Binds a roster row's layout, photo, name and position; each one is required.
 */
public class PlayersListAdapter$VHItem$$ViewBinder<T extends PlayersListAdapter.VHItem> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder unbinder = createUnbinder(target);
    View view;
    // The string names the field in the error raised when the id is absent or the view cannot be
    // cast.
    view = finder.findRequiredView(source, R.id.layout_item, "field 'mListItem'");
    target.mListItem = finder.castView(view, R.id.layout_item, "field 'mListItem'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.text_name, "field 'mTextName'");
    target.mTextName = finder.castView(view, R.id.text_name, "field 'mTextName'");
    view = finder.findRequiredView(source, R.id.text_position, "field 'mTextPosition'");
    target.mTextPosition = finder.castView(view, R.id.text_position, "field 'mTextPosition'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends PlayersListAdapter.VHItem> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Calling unbind twice throws, because the target reference is cleared after the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mListItem = null;
      target.mImage = null;
      target.mTextName = null;
      target.mTextPosition = null;
    }
  }
}
