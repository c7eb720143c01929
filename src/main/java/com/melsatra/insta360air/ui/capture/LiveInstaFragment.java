/*
 * Shows the Insta live setup with a choice label and an invitation field. initData refills the
 * field from the saved setting, and getInvitation returns the typed text, saving it when
 * non-empty.
 */
package com.melsatra.insta360air.ui.capture;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.BaseFragment;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.util.SettingsPerf;

@LayoutId(R.layout.fragment_insta_live)
public class LiveInstaFragment extends BaseFragment {

    @Bind(R.id.live_choose_tv)
    TextView liveChooseTv;
    @Bind(R.id.invitation_et)
    EditText invitationEt;
    private String serieaNum;

    @Override
    protected void handleArguments(Bundle arguments) {

    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {
        if (SettingsPerf.getLiveInvitation(getContext()) != null) {
            invitationEt.setText(SettingsPerf.getLiveInvitation(getContext()));
        }

    }

    /**
     * An empty field returns "" and leaves the earlier saved invitation unchanged, so initData
     * shows that old value again next time.
     */
    public String getInvitation() {
        String s = invitationEt.getText().toString();
        if (!TextUtils.isEmpty(s)) {
            SettingsPerf.setLiveInvitation(getContext(), s);
        } else {
            s = "";
        }
        return s;
    }
}
