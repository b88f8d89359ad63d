/*
 * Binds HeaderView's title and divider fields to views looked up by id and returns an unbinder
 * that later clears them. bind finds both views as required views, casts them to the field types
 * and assigns them to the target. The unbinder holds the target until its first unbind, which
 * nulls both fields; it refuses a second call.
 */
package com.zalralor.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_754.R;

public class HeaderView$$ViewBinder<T extends HeaderView> implements ViewBinder<T> {
    @Override public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is created first and keeps the target for the later clearing.
        HeaderView$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
        target.mTextViewTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_title, "field 'mTextViewTitle'"), R.id.text_title, "field 'mTextViewTitle'");
        target.mDivider = (Divider) finder.castView((View) finder.findRequiredView(source, R.id.divider, "field 'mDivider'"), R.id.divider, "field 'mDivider'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends HeaderView> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override public final void unbind() {
            // A second call throws, because the first one set target to null.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Overridable hook that does the actual clearing of both bound fields.
         */
        protected void unbind(T target) {
            target.mTextViewTitle = null;
            target.mDivider = null;
        }
    }
}
