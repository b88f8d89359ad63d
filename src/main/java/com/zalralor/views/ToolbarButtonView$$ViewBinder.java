/*
 * Generated Butter Knife binder for ToolbarButtonView. It looks up the icon and text views, either
 * of which may be missing, and reads two toolbar icon sizes as whole pixels. The returned unbinder
 * clears only the two view fields; the sizes stay.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_754.R;

// Generated code from Butter Knife. Do not modify!
public class ToolbarButtonView$$ViewBinder<T extends ToolbarButtonView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    ToolbarButtonView$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Optional lookups give null instead of throwing, which lets a layout contain just one of the
    // two ids.
    view = finder.findOptionalView(source, R.id.icon_toolbar_button, null);
    target.mIconToolbarButton = finder.castView(view, R.id.icon_toolbar_button, "field 'mIconToolbarButton'");
    view = finder.findOptionalView(source, R.id.text_toolbar_button, null);
    target.mTextToolbarButton = finder.castView(view, R.id.text_toolbar_button, "field 'mTextToolbarButton'");
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    // Read whether or not the icon view was found.
    target.mToolbarIconTextSize = res.getDimensionPixelSize(R.dimen.toolbarIconTextSize);
    target.mToolbarIconTextSizeLarge = res.getDimensionPixelSize(R.dimen.toolbarIconTextSizeLarge);
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends ToolbarButtonView> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind throws because target is nulled after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mIconToolbarButton = null;
      target.mTextToolbarButton = null;
    }
  }
}
