/*
 * Lets the user type a stream address for a custom platform and saves it as the current live start
 * event. initData fills the field from the event held by LivePlatformManager. confirm validates
 * the text, stores it in that event with platform code 3, saves it for the capture mode and
 * reports platform 3 as finished. The clear button empties the field.
 */
package com.melsatra.insta360air.ui.capture;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.event.OnLiveStartEvent;
import com.melsatra.insta360air.live.LivePlatformManager;
import com.melsatra.insta360air.ui.base.BaseFragment;
import com.melsatra.insta360air.ui.base.LayoutId;

@LayoutId(R.layout.fragment_other_live)
public class LiveOtherFragment extends BaseFragment {

    @Bind(R.id.invitation_et)
    EditText invitationEt;
    @Bind(R.id.clear_btn)
    ImageView clearBtn;
    @Bind(R.id.address_edit)
    LinearLayout addressEdit;


    @Override
    protected void handleArguments(Bundle bundle) {

    }

    @Override
    protected void initUI() {
        //设置editText改变事件
        invitationEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    @Override
    protected void initData() {
        if (!TextUtils.isEmpty(LivePlatformManager.getInstance().getOnLiveStartEvent().getLivePath())) {
            invitationEt.setText(LivePlatformManager.getInstance().getOnLiveStartEvent().getLivePath().replace("\\",""));
        }
        // Puts the cursor after the last character, whether or not any text was set.
        invitationEt.setSelection(invitationEt.getText().length());
    }


    @OnClick(R.id.clear_btn)
    public void onClick() {
        invitationEt.setText("");
        invitationEt.setSelection(invitationEt.getText().length());
    }

    public void confirm() {
        if (getLivePath().equals("rtmp://")) {
            toast(getString(R.string.rtmp_url_empty));
            return;
        }

        if (getLivePath().trim().equals("")) {
            toast(getString(R.string.rtmp_url_empty));
            return;
        }

        if (!getLivePath().matches("^((https|http|ftp|rtmp|mms)?:\\/\\/)[^\\s]+")) {
            toast(getString(R.string.rtmp_url_error));
            return;
        }
        OnLiveStartEvent onLiveStartEvent = LivePlatformManager.getInstance().getOnLiveStartEvent();
        // Reuses the manager's event if there is one, otherwise creates a new one, and in both
        // cases stores it back in the manager.
        if (onLiveStartEvent == null) {
            onLiveStartEvent = new OnLiveStartEvent(3, getLivePath());
        } else {
            onLiveStartEvent.setPlatform(3);
            onLiveStartEvent.setLivePath(getLivePath());
        }
        LivePlatformManager.getInstance().setOnLiveStartEvent(onLiveStartEvent);
        onLiveStartEvent.save(getActivity(), getCaptureMode());
        sendPlatformEventFinish(3);
    }

    public String getLivePath() {
        return invitationEt.getText().toString();
    }
}
