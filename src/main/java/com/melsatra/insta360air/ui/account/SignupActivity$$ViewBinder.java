/*
 * Connects SignupActivity's two input fields, button and progress view to its fields by id. It
 * also makes button clicks call doSignup through a debounced listener. unbind clears the four
 * fields and leaves the listener in place.
 */
package com.melsatra.insta360air.ui.account;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.view.CircularProgress;
import com.melsatra.insta360air.widget.AccountEditText;

public class SignupActivity$$ViewBinder<T extends SignupActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup fails with the quoted description if the id is missing from the layout.
        view = finder.findRequiredView(source, R.id.accountEditText, "field 'accountEditText'");
        target.accountEditText = finder.castView(view, R.id.accountEditText, "field 'accountEditText'");
        view = finder.findRequiredView(source, R.id.passwordEditText, "field 'passwordEditText'");
        target.passwordEditText = finder.castView(view, R.id.passwordEditText, "field 'passwordEditText'");
        // The button is both a field and the doSignup click target, which is why it gets a
        // listener as well as a cast.
        view = finder.findRequiredView(source, R.id.okButton, "field 'mOkButton' and method 'doSignup'");
        target.mOkButton = finder.castView(view, R.id.okButton, "field 'mOkButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doSignup(v);
            }
        });
        view = finder.findRequiredView(source, R.id.pb_requesting, "field 'mPbRequesting'");
        target.mPbRequesting = finder.castView(view, R.id.pb_requesting, "field 'mPbRequesting'");
    }

    @Override
    public void unbind(T target) {
        // Only fields are cleared. The click listener stays attached to the button view.
        target.accountEditText = null;
        target.passwordEditText = null;
        target.mOkButton = null;
        target.mPbRequesting = null;
    }
}
