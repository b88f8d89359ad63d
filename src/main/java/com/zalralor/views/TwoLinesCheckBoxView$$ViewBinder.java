/*
 * Binds a TwoLinesCheckBoxView's title, description and checkbox views through ButterKnife and
 * routes checkbox changes to the view's onCheckedChanged. bind keeps the checkbox in the returned
 * unbinder beside the target, so unbind, which may run only once, can remove that listener as well
 * as null the three fields.
 */
package com.zalralor.views;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_754.R;

public class TwoLinesCheckBoxView$$ViewBinder<T extends TwoLinesCheckBoxView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.findRequiredView(source, R.id.text_title, "field 'mTextViewTitle'");
    target.mTextViewTitle = (TextView) finder.castView(view, R.id.text_title, "field 'mTextViewTitle'");
    view = (View) finder.findRequiredView(source, R.id.text_description, "field 'mTextViewDescription'");
    target.mTextViewDescription = (TextView) finder.castView(view, R.id.text_description, "field 'mTextViewDescription'");
    // A missing id or a view of another type stops binding with an exception naming the field.
    view = (View) finder.findRequiredView(source, R.id.checkbox, "field 'mCheckBoxView' and method 'onCheckedChanged'");
    target.mCheckBoxView = (CheckBox) finder.castView(view, R.id.checkbox, "field 'mCheckBoxView'");
    // Kept apart from the target so the listener can still be removed regardless of the target's
    // field.
    unbinder.checkBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Fires for user taps and for programmatic setChecked calls that change the state.
        target.onCheckedChanged(checked);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends TwoLinesCheckBoxView> implements Unbinder {
    private T target;
    View checkBoxView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      T target = this.target;
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      this.target = null;
    }

    protected void unbind(T target) {
      target.mTextViewTitle = null;
      target.mTextViewDescription = null;
      ((CompoundButton) checkBoxView).setOnCheckedChangeListener(null);
      target.mCheckBoxView = null;
    }
  }
}
