package com.melsatra.insta360air.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.ui.base.LayoutInjector;

/**
 * Base of the app's dialogs: the content comes from the subclass's LayoutId, is bound with
 * ButterKnife, and is filled in initDialogView. Back cancels it; outside touches do not.
 */
public abstract class InstaDialog extends DialogFragment {

    /**
     * One logger shared by every subclass, tagged with InstaDialog.
     */
    protected static final Logger logger = Logger.getLogger(InstaDialog.class);

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only outside touches are turned off here; back stays governed by each subclass's
        // setCancelable.
        Dialog dialog = new Dialog(getActivity(), R.style.InstaDialogStyle);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view comes from the subclass's LayoutId. Binding happens before initDialogView, so
        // bound fields are ready there.
        View view = LayoutInjector.injectFragment(this);
        ButterKnife.bind(this, view);
        initDialogView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Fills the bound views; runs each time the dialog's view is built.
     */
    protected abstract void initDialogView(View view);

    /**
     * The tag is the simple class name, so two dialogs of the same class share one tag.
     */
    public void show(FragmentManager manager) {
        show(manager, getClass().getSimpleName());
    }
}
