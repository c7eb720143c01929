/*
 * Shows an upgrade prompt from an UpgradeResultData and a checkbox flag. setUpgradeResultData
 * stores both in fields and in the argument bundle, and onCreate reads them back from that bundle,
 * so a recreated dialog gets the same values. onCreate sets cancelability from the forced flag,
 * and initDialogView reads the same flag to hide Later and to keep the dialog open after Upgrade.
 * openUri is where the system view activity is started, and it returns false instead of throwing
 * when no app can take the link.
 */
package com.melsatra.insta360air.widget.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.apiresult.upgrade.UpgradeResultData;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.ui.base.LayoutId;

/**
 * App upgrade prompt: the new version and its release note, Upgrade and Later. Upgrade hands the
 * release's download link to the system (browser download and install). A forced release offers no
 * Later and stays open. The optional checkbox stores "APP_UPDATE_PROMPT", which stops further
 * prompts for this server version.
 */
@LayoutId(R.layout.dialog_upgrade)
public class UpgradeDialog extends InstaDialog {

    /**
     * Null until it is set or restored; isForced, initDialogView and openUpgrade each check for
     * null before reading it.
     */
    protected UpgradeResultData upgradeResultData;
    private boolean hasCheckBox;

    public void setUpgradeResultData(UpgradeResultData upgradeResultData, boolean hasCheckBox) {
        this.upgradeResultData = upgradeResultData;
        this.hasCheckBox = hasCheckBox;
        // Kept in the arguments too, so a dialog the system recreates (after a rotation) has them.
        Bundle args = new Bundle();
        args.putSerializable("upgrade_result_data", upgradeResultData);
        args.putBoolean("has_check_box", hasCheckBox);
        setArguments(args);
    }

    /**
     * False when no data is set, so a dialog without data is cancelable and shows Later.
     */
    private boolean isForced() {
        return upgradeResultData != null && upgradeResultData.forced;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle overrides the fields, because after recreation only the bundle holds the
        // values; with no arguments the fields keep their defaults, which gives the plain title,
        // no note and a cancelable dialog.
        if (getArguments() != null) {
            upgradeResultData = (UpgradeResultData) getArguments().getSerializable("upgrade_result_data");
            hasCheckBox = getArguments().getBoolean("has_check_box");
        }
        // Set at creation, so the back key cannot close a forced release at any point.
        setCancelable(!isForced());
    }

    @Override
    protected void initDialogView(View view) {
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        TextView messageTextView = (TextView) view.findViewById(R.id.messageTextView);
        String version = upgradeResultData != null ? upgradeResultData.versionName : null;
        // A null or empty version falls back to the plain title; otherwise the version, for
        // example "2.1.0", fills the formatted title.
        titleTextView.setText(TextUtils.isEmpty(version)
                ? getString(R.string.upgrade_dialog_title_plain) : getString(R.string.upgrade_dialog_title, version));
        String note = upgradeResultData != null ? upgradeResultData.cNNote : null;
        messageTextView.setText(note);
        // The note view is removed from the layout when empty, so an absent note leaves no blank
        // gap.
        messageTextView.setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);

        CheckBox notPromptCb = (CheckBox) view.findViewById(R.id.not_prompt_cb);
        notPromptCb.setVisibility(hasCheckBox ? View.VISIBLE : View.GONE);
        // The preference follows every toggle, so unchecking the box writes false again.
        notPromptCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppValue.setAsBoolean("APP_UPDATE_PROMPT", isChecked);
            }
        });

        View cancelBtn = view.findViewById(R.id.cancelBtn);
        cancelBtn.setVisibility(isForced() ? View.GONE : View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is opened first; a forced release then stays open whether or not an app
                // took the link.
                openUpgrade();
                if (!isForced()) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Opens the release's download link.
     */
    protected void openUpgrade() {
        // Returns silently with no data or no link, and the caller still dismisses a release that
        // is not forced.
        if (upgradeResultData == null || TextUtils.isEmpty(upgradeResultData.downloadUrl)) {
            return;
        }
        openUri(Uri.parse(upgradeResultData.downloadUrl));
    }

    /**
     * Returns whether an activity was started, though openUpgrade ignores it; only
     * ActivityNotFoundException is caught, and it is logged through the inherited logger.
     */
    protected boolean openUri(Uri uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            logger.w("no app for " + uri);
            return false;
        }
    }
}
