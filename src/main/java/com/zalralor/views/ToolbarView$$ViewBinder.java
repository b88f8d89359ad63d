/*
 * Wires a ToolbarView to the child views of its inflated layout through ButterKnife, and later
 * releases them. bind looks up each required view by id, casts it to the field's type and stores
 * it in the target's package-level field, then reads the search hint string from resources. It
 * returns an InnerUnbinder that holds the target. That unbinder's unbind may run once: it nulls
 * the ten view fields and drops its target reference, and a second call throws.
 */
package com.zalralor.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_754.R;

public class ToolbarView$$ViewBinder<T extends ToolbarView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // Made through the overridable hook so a subclass binder can return an unbinder that also
    // clears its own fields.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws an exception naming the quoted field when the id is absent from
    // source, and castView does the same when the view has another type, so a layout missing any
    // of these ids stops binding at that point.
    view = (View) finder.findRequiredView(source, R.id.layout_toolbar, "field 'mLayoutToolbar'");
    target.mLayoutToolbar = (LinearLayout) finder.castView(view, R.id.layout_toolbar, "field 'mLayoutToolbar'");
    view = (View) finder.findRequiredView(source, R.id.layout_title, "field 'mLayoutTitle'");
    target.mLayoutTitle = (LinearLayout) finder.castView(view, R.id.layout_title, "field 'mLayoutTitle'");
    view = (View) finder.findRequiredView(source, R.id.toolbar_title, "field 'mTextTitle'");
    target.mTextTitle = (TextView) finder.castView(view, R.id.toolbar_title, "field 'mTextTitle'");
    view = (View) finder.findRequiredView(source, R.id.toolbar_subtitle, "field 'mTextSubtitle'");
    target.mTextSubtitle = (TextView) finder.castView(view, R.id.toolbar_subtitle, "field 'mTextSubtitle'");
    view = (View) finder.findRequiredView(source, R.id.search_view, "field 'mSearchView'");
    target.mSearchView = (SearchView) finder.castView(view, R.id.search_view, "field 'mSearchView'");
    view = (View) finder.findRequiredView(source, R.id.up_button_layout, "field 'mLayoutUpButton'");
    target.mLayoutUpButton = (LinearLayout) finder.castView(view, R.id.up_button_layout, "field 'mLayoutUpButton'");
    view = (View) finder.findRequiredView(source, R.id.up_button, "field 'mIconUp'");
    target.mIconUp = (FontIcon) finder.castView(view, R.id.up_button, "field 'mIconUp'");
    view = (View) finder.findRequiredView(source, R.id.buttons_layout, "field 'mLayoutButtons'");
    target.mLayoutButtons = (LinearLayout) finder.castView(view, R.id.buttons_layout, "field 'mLayoutButtons'");
    view = (View) finder.findRequiredView(source, R.id.layout_message_error, "field 'mLayoutMessage'");
    target.mLayoutMessage = (FrameLayout) finder.castView(view, R.id.layout_message_error, "field 'mLayoutMessage'");
    view = (View) finder.findRequiredView(source, R.id.text_message_error, "field 'mTextMessage'");
    target.mTextMessage = (TextView) finder.castView(view, R.id.text_message_error, "field 'mTextMessage'");
    // Resolved once from the source's context; unbind leaves it set because it holds no view.
    target.searchValue = finder.getContext(source).getResources().getString(R.string.search);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ToolbarView> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      // A null target marks an unbinder that was already used, so a repeated unbind fails instead
      // of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    /**
     * Overridable so a subclass unbinder can clear more fields; it runs while the target reference
     * is still held.
     */
    protected void unbind(T target) {
      target.mLayoutToolbar = null;
      target.mLayoutTitle = null;
      target.mTextTitle = null;
      target.mTextSubtitle = null;
      target.mSearchView = null;
      target.mLayoutUpButton = null;
      target.mIconUp = null;
      target.mLayoutButtons = null;
      target.mLayoutMessage = null;
      target.mTextMessage = null;
    }
  }
}
