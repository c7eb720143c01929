/*
 * Binds the manual-fix activity's views when it is created. After the base pano binder runs, it
 * looks up each required view by id, casts it into the activity's field, and wires debounced click
 * listeners from the rotate, cancel and done buttons to the matching activity methods. unbind
 * undoes this by nulling the same fields after the base unbind.
 */
package com.melsatra.insta360air.ui.display;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.BasePanoActivity$$ViewBinder;
import com.melsatra.insta360air.widget.AngleWheelView;

public class ManualFixWorkActivity$$ViewBinder<T extends ManualFixWorkActivity> extends BasePanoActivity$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // The superclass binder runs first so inherited fields are filled before this class's own.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.angleWheelView, "field 'angleWheelView'");
    target.angleWheelView = finder.castView(view, R.id.angleWheelView, "field 'angleWheelView'");
    // The testView id fills the angleTextview field; the last argument only names the field and
    // method in the error raised if the view is absent.
    view = finder.findRequiredView(source, R.id.testView, "field 'angleTextview'");
    target.angleTextview = finder.castView(view, R.id.testView, "field 'angleTextview'");
    view = finder.findRequiredView(source, R.id.rotate90Btn, "field 'rotate90Btn' and method 'ratate90Degree'");
    // rotate90Btn is declared as a plain View, so no cast is needed.
    target.rotate90Btn = view;
    // DebouncingOnClickListener drops rapid repeat taps, so a quick double tap calls
    // ratate90Degree once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.ratate90Degree(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.cancelBtn, "field 'cancelBtn' and method 'onCancelButtonClick'");
    target.cancelBtn = finder.castView(view, R.id.cancelBtn, "field 'cancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onCancelButtonClick(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.doneBtn, "field 'doneBtn' and method 'onDoneButtonClick'");
    target.doneBtn = finder.castView(view, R.id.doneBtn, "field 'doneBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p1) {
        target.onDoneButtonClick(p1);
      }
    });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    // Nulling the fields drops the activity's references to its views once it is unbound.
    target.angleWheelView = null;
    target.angleTextview = null;
    target.rotate90Btn = null;
    target.cancelBtn = null;
    target.doneBtn = null;
  }
}
