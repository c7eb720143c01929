/*
 * A settings panel for the player: five switches, a manual-fix row, delete and file-info buttons
 * and a close icon, and each row can be hidden. The popup registers itself as the click and
 * checked-change handler for every control. It forwards each event, matched by view id, to a
 * single IPlayerSettingChanged listener. The setXxxOn methods move the switches in code, and a
 * switch reports a change whenever its checked state flips, so those calls reach the listener if
 * it is already set. To sync state without callbacks, call them before
 * setPlayerSettingChangedListener.
 */
package com.melsatra.insta360air.ui.view.popupwindow;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

public class PlayerSettingPopupWindow extends PopupWindow implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private ImageView mClose;
    private TextView mDelete;
    private TextView mFileInfo;
    private SwitchCompat mRotation;
    private SwitchCompat mVRMode;
    private SwitchCompat mAntiShake;
    private SwitchCompat mAutoFix;
    private SwitchCompat mRemovePurple;

    /**
     * Row containers driven by the visibility setters; hiding a row removes it from layout, so the
     * wrap-content panel shrinks.
     */
    private LinearLayout mAntiShakeItem;
    private LinearLayout mAutoFixItem;
    private LinearLayout mManualFixItem;
    private LinearLayout mRotationItem;
    private LinearLayout mVrItem;
    private LinearLayout mRemovePurpleItem;

    private IPlayerSettingChanged mPlayerSettingChangedListener;

    /**
     * Callbacks from the panel: switches report their new checked state, buttons and the
     * manual-fix row report a bare click.
     */
    public interface IPlayerSettingChanged {

        public void onRotationChanged(boolean isChecked);

        public void onVRModeChanged(boolean isChecked);

        public void onAntiShakeChanged(boolean isChecked);

        public void onGyroManualClicked();

        public void onGyroAutoChanged(boolean isChecked);

        public void onRemovePurpleChanged(boolean isChecked);

        public void onDeleteClicked();

        public void onFileInfoClicked();

    }

    public PlayerSettingPopupWindow() {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_player_setting, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mClose = (ImageView) getContentView().findViewById(R.id.popup_player_setting_close_button);
        mDelete = (TextView) getContentView().findViewById(R.id.popup_player_setting_delete_button);
        mFileInfo = (TextView) getContentView().findViewById(R.id.popup_player_setting_file_info_button);
        mRotation = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_rotation_button);
        mVRMode = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_vr_mode_button);
        mAntiShake = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_anti_shake_button);
        mAutoFix = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_auto_fix_button);
        mRemovePurple = (SwitchCompat) getContentView().findViewById(R.id.popup_player_setting_remove_purple_button);

        mAntiShakeItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_anti_shake_item);
        mAutoFixItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_auto_fix_item);
        mManualFixItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_manual_fix_item);
        mRotationItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_rotation_item);
        mVrItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_vr_item);
        mRemovePurpleItem = (LinearLayout) getContentView().findViewById(R.id.popup_player_setting_remove_purple_item);

        // 设置监听 ---------------------------------------------------------------------------------
        mClose.setOnClickListener(this);
        // The manual-fix action is bound to its whole row rather than to a child view, and its id
        // is what onClick matches.
        mManualFixItem.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mFileInfo.setOnClickListener(this);

        mRotation.setOnCheckedChangeListener(this);
        mVRMode.setOnCheckedChangeListener(this);
        mAntiShake.setOnCheckedChangeListener(this);
        mAutoFix.setOnCheckedChangeListener(this);
        mRemovePurple.setOnCheckedChangeListener(this);

        setOutsideTouchable(true); // 设置外部可以点击
        setBackgroundDrawable(new BitmapDrawable()); // 点击外部可以隐藏 PopUpWindow
    }

    /**
     * Disabling only blocks user toggles; setRotationOn can still change the switch and so still
     * fire onRotationChanged.
     */
    public void setRotationEnabled(boolean enable) {
        mRotation.setEnabled(enable);
    }

    /**
     * Reaches onRotationChanged only if the checked state actually flips and a listener is set.
     */
    public void setRotationOn(boolean on) {
        mRotation.setChecked(on);
    }

    public void setVRModeOn(boolean on) {
        mVRMode.setChecked(on);
    }

    public void setAntiShakeOn(boolean on) {
        mAntiShake.setChecked(on);
    }

    public void setAutoFixOn(boolean on) {
        mAutoFix.setChecked(on);
    }

    public void setRemovePurpleOn(boolean on) {
        mRemovePurple.setChecked(on);
    }

    /**
     * Every visibility setter maps true to VISIBLE and false to GONE, so a hidden row takes no
     * space.
     */
    public void setAntiShakeVisibility(boolean visible) {
        mAntiShakeItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setManualFixVisibility(boolean visible) {
        mManualFixItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAutoFixVisibility(boolean visible) {
        mAutoFixItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRotationVisibility(boolean visible) {
        mRotationItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setVRModeVisibility(boolean visible) {
        mVrItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRemovePurpleVisibility(boolean visible) {
        mRemovePurpleItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setFileInfoVisibility(boolean visible) {
        mFileInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // PopWindow OnClickListener

    @Override
    public void onClick(View view) {
        // Every branch needs a listener, so before setPlayerSettingChangedListener even the close
        // icon does nothing.
        if (mPlayerSettingChangedListener != null) {
            // Dispatch compares view ids, so each control needs a distinct id in the layout.
            if (view.getId() == mClose.getId()) {
                dismiss();
            } else if (view.getId() == mManualFixItem.getId()) {
                mPlayerSettingChangedListener.onGyroManualClicked();
            } else if (view.getId() == mDelete.getId()) {
                // Delete leaves the panel open, unlike file info, which dismisses right after its
                // callback.
                mPlayerSettingChangedListener.onDeleteClicked();
            } else if (view.getId() == mFileInfo.getId()) {
                mPlayerSettingChangedListener.onFileInfoClicked();
                dismiss();
            }
        }
    }

    // PopWindow OnCheckedChangeListener

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Same id dispatch as onClick; runs for user toggles and for setChecked calls that change
        // the state.
        if (mPlayerSettingChangedListener != null) {
            if (buttonView.getId() == mRotation.getId()) {
                mPlayerSettingChangedListener.onRotationChanged(isChecked);
            } else if (buttonView.getId() == mVRMode.getId()) {
                mPlayerSettingChangedListener.onVRModeChanged(isChecked);
            } else if (buttonView.getId() == mAntiShake.getId()) {
                mPlayerSettingChangedListener.onAntiShakeChanged(isChecked);
            } else if (buttonView.getId() == mAutoFix.getId()) {
                mPlayerSettingChangedListener.onGyroAutoChanged(isChecked);
            } else if (buttonView.getId() == mRemovePurple.getId()) {
                mPlayerSettingChangedListener.onRemovePurpleChanged(isChecked);
            }
        }
    }

    /**
     * 设置监听器
     */
    public void setPlayerSettingChangedListener(IPlayerSettingChanged listener) {
        // Replaces any earlier listener; passing null stops all callbacks, including the close
        // action.
        mPlayerSettingChangedListener = listener;
    }

}
