/*
 * A dialog that previews a user's avatar as a square as wide as the app, on a transparent,
 * undimmed full-window background. setAvatarUrl must be called before the view is created, because
 * onViewCreated reads the URL once. An empty URL shows the default full-size avatar. Touching
 * anywhere on the content closes the dialog.
 */
package com.melsatra.insta360air.community.ui.user;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.util.SystemUtils;
import com.bumptech.glide.Glide;

public class UserAvatarDialog extends DialogFragment {


    private ImageView mIvAvatar;
    private String mAvatarUrl;

    /**
     * DialogFragment needs a public no-argument constructor so the system can re-create the
     * fragment.
     */
    public UserAvatarDialog() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_user_avatar, container, false);
        mIvAvatar = (ImageView) view.findViewById(R.id.dialog_iv_user_avatar);

        // Width and height both use the first entry of getApplicationSize, so the image is a
        // square as wide as the app.
        int[] sizes = com.melsatra.insta360air.util.SystemUtils.getApplicationSize();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sizes[0], sizes[0]);
        mIvAvatar.setLayoutParams(layoutParams);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss does not throw if the host's state is already saved.
                dismissAllowingStateLoss();
            }
        });

        // This setup is done in onCreateView because requestFeature must come before the dialog's
        // content is set, which DialogFragment does after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().getWindow().setDimAmount(0f);
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void onStart() {
        int[] sizes = SystemUtils.getApplicationSize();
        int width = sizes[0];
        int height = sizes[1];
        // The window size is set before super.onStart(), which shows the dialog, so the window
        // opens at the app's full width and height.
        getDialog().getWindow().getAttributes().width = width;
        getDialog().getWindow().getAttributes().height = height;
        getDialog().getWindow().setGravity(Gravity.CENTER);
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null or empty URL falls back to the bundled default image; otherwise Glide loads the
        // URL into the view.
        if (TextUtils.isEmpty(mAvatarUrl)) {
            mIvAvatar.setImageResource(R.mipmap.avatar_default_full);
        } else {
            Glide.with(getActivity()).load(mAvatarUrl).into(mIvAvatar);
        }
    }

    public void setAvatarUrl(String avatarUrl) {
        mAvatarUrl = avatarUrl;
    }
}
