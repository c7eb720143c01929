/*
 * Shows an end-of-live summary with the duration, viewer, comment and like counts, plus a round
 * avatar. Callers pass the values through init before the view is built. initDialogView formats
 * the text, then either loads the given avatar URL or, when it is null, asks FbUtil for one.
 * setAvatar loads the image with Glide, crops it to a circle and hides the placeholder once it
 * arrives.
 */
package com.melsatra.insta360air.widget.dialog;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.util.FbUtil;
import com.melsatra.insta360air.util.UIKit;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

@LayoutId(R.layout.dialog_live_end)
public class LiveEndDialog extends InstaDialog {

    @Bind(R.id.live_end_msg)
    TextView tvLiveEndMsg;

    @Bind(R.id.fb_user_avatar)
    ImageView avatar;

    @Bind(R.id.fb_user_placeholder)
    ImageView placeholder;

    @OnClick(R.id.live_sure_btn)
    public void sure() {
        dismiss();
    }

    /**
     * Kept as strings and concatenated as they are, so a field left null by skipping init prints
     * as the word null in the summary.
     */
    private String time;
    private String viewers;
    private String comments;
    private String likes;
    private String url;

    public void init(String time, String viewers, String comments, String likes, String url) {
        this.time=time;
        this.viewers=viewers;
        this.comments=comments;
        this.likes=likes;
        this.url=url;
    }

    @Override
    protected void initDialogView(View view) {
        // Each count goes before its label and only the time goes after it: time "12:30" and
        // viewers "8" give "<total time> 12:30\n8 <viewers>", and so on for four lines.
        String msg = getString(R.string.live_total_time) + " " + time +
                "\n" + viewers + " " + getString(R.string.viewers) +
                "\n" + comments + " " + getString(R.string.comments) +
                "\n" + likes + " " + getString(R.string.likes);
        tvLiveEndMsg.setText(msg);
        if (url == null) {
            FbUtil.getUserAvatar(new FbUtil.FbUserAvatarListener() {
                @Override
                public void onGetAvatarSuccess(String url) {
                    // The avatar callback can return after unbind has set avatar to null; in that
                    // case the result is dropped.
                    if (LiveEndDialog.this.avatar != null) setAvatar(url);
                }

                @Override
                public void onErrorCode(int code) {
                    Logger.getLogger(getClass()).i("ldh","error"+code);
                }
            });

        } else {
            setAvatar(url);
        }
    }

    public void setAvatar(String url) {
        // Skips the load once the dialog is detached or its activity is finishing, since the Glide
        // request is tied to that activity.
        if (getActivity() ==null||getActivity().isFinishing()) {
            return;
        }
        Glide.with(getActivity())
                .asBitmap()
                .load(url)
                .into(new BitmapImageViewTarget(avatar) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Checked again because the bitmap arrives asynchronously, possibly after
                        // detach. The placeholder therefore stays visible if the load fails or the
                        // dialog leaves first.
                        if (getActivity()!=null) {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getActivity()
                                    .getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            avatar.setImageDrawable(circularBitmapDrawable);
                            UIKit.setVisible(placeholder, false);
                        }
                    }
                });
    }

}
