/*
 * Connects the views of an AntishakeGuideDialog to its fields and handlers through ButterKnife.
 * bind looks up each id in the source and stores the cast view in the matching field. For the
 * checkbox and the OK button it also installs listeners that forward to onNotPromptCb and
 * onViewClicked. unbind clears every field that bind set.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;

public class AntishakeGuideDialog$$ViewBinder<T extends com.melsatra.insta360air.widget.dialog.AntishakeGuideDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given description if the id is missing from the inflated
        // layout, so every id listed here must exist in the dialog layout.
        view = finder.findRequiredView(source, R.id.not_prompt_cb, "field 'notPromptCb' and method 'onNotPromptCb'");
        target.notPromptCb = finder.castView(view, R.id.not_prompt_cb, "field 'notPromptCb'");
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onNotPromptCb(p0, p1);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_click_service_agreement, "field 'tvClickServiceAgreement'");
        target.tvClickServiceAgreement = finder.castView(view, R.id.tv_click_service_agreement, "field 'tvClickServiceAgreement'");
        view = finder.findRequiredView(source, R.id.okBtn, "field 'okBtn' and method 'onViewClicked'");
        target.okBtn = finder.castView(view, R.id.okBtn, "field 'okBtn'");
        // DebouncingOnClickListener ignores a rapid repeat click, so a quick double tap reaches
        // onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.ll_bottom_part, "field 'llBottomPart'");
        target.llBottomPart = finder.castView(view, R.id.ll_bottom_part, "field 'llBottomPart'");
        view = finder.findRequiredView(source, R.id.iconImageView, "field 'iconImageView'");
        target.iconImageView = finder.castView(view, R.id.iconImageView, "field 'iconImageView'");
        view = finder.findRequiredView(source, R.id.messageTextView, "field 'messageTextView'");
        target.messageTextView = finder.castView(view, R.id.messageTextView, "field 'messageTextView'");
    }

    @Override
    public void unbind(T target) {
        // Only the view references are cleared; the listeners installed in bind stay on the views
        // themselves.
        target.notPromptCb = null;
        target.tvClickServiceAgreement = null;
        target.okBtn = null;
        target.llBottomPart = null;
        target.iconImageView = null;
        target.messageTextView = null;
    }
}
