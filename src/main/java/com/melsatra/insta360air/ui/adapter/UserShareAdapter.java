/*
 * Lists the user's shared works and lets the user toggle whether each one is submitted for
 * selection. fillData loads the thumbnail with Glide and fills in the title, time and view count.
 * It also shows either an album photo count or a video badge, and styles the recommend label by
 * select_flag. Tapping that label calls ShareApi.select. On success the flag is flipped locally, a
 * toast reports the new state and the row is rebound; on either error path refreshFailUI reports
 * the failure. setContext must be given an Activity before any tap, since the toasts cast it.
 */
package com.melsatra.insta360air.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.apiresult.share.ShareSelectedResultData;
import com.melsatra.insta360air.api.packapi.ShareApi;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.model.UserShare;
import com.melsatra.insta360air.util.ColorKit;
import com.melsatra.insta360air.util.DrawableKit;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.widget.toast.InstaToast;
import com.bumptech.glide.Glide;

public class UserShareAdapter extends BGARecyclerViewAdapter<UserShare> {

    /**
     * Separate from the base adapter's mContext used for Glide. Only the toast calls read it, and
     * it stays null until setContext runs.
     */
    private Context context;

    public UserShareAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_user_share_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, final
    UserShare userShare) {
        String url = userShare.getThumb();
        Glide.with(mContext).load(url).into(helper.getImageView(R.id.previewImageView));
        helper.getTextView(R.id.titleTextView).setText(userShare.getTitle());
        helper.getTextView(R.id.timeTextView).setText(userShare.getCreateTime());
        // Concatenating with an empty string turns the count into text, so setText takes it as a
        // CharSequence rather than as a resource id.
        helper.getTextView(R.id.viewCountTextView).setText(userShare.getViewCount() + "");
        Log.i("zxz", "fillData zzz: post work type: " + userShare.getWorkType());
        // Albums are checked first and take precedence over workType. For a non-album, a workType
        // of exactly "video" shows the video badge, and any other value counts as a photo with
        // both extras hidden. Each branch sets both views, since recycled rows may hold the other
        // state.
        if (userShare.getType().equals("album")) {
            Log.i("zxz", "fillData zzz: userShare type: album ");
            helper.getTextView(R.id.albumNumTextView).setVisibility(View.VISIBLE);
            helper.getTextView(R.id.albumNumTextView).setText(userShare.getPhotoCount() + "");
            helper.getImageView(R.id.iv_video_icon).setVisibility(View.GONE);
        } else {
            if (userShare.getWorkType().equals("video")) {
                Log.i("zxz", "fillData zzz: userShare type: video ");
                helper.getImageView(R.id.iv_video_icon).setVisibility(View.VISIBLE);
                helper.getTextView(R.id.albumNumTextView).setVisibility(View.GONE);
            } else {
                Log.i("zxz", "fillData zzz: userShare type: photo ");
                helper.getImageView(R.id.iv_video_icon).setVisibility(View.GONE);
                helper.getTextView(R.id.albumNumTextView).setVisibility(View.GONE);
            }
        }

        TextView tvContribute = helper.getTextView(R.id.tv_recommend);
        // A flag of 0 means not selected, shown with the disabled text colour and the unmail icon;
        // any other value is treated as selected.
        if (userShare.getSelect_flag() == 0) {
            tvContribute.setText(StrKit.getString(R.string.not_selected));
            tvContribute.setTextColor(ColorKit.getColor(R.color.text_disable));
            Log.i("zxz", "fillData zzz: uncontribute drawable: " + DrawableKit.getDrawable(R.mipmap.ic_unmail));
            Drawable drawable =DrawableKit.getDrawable(R.mipmap.ic_unmail);
            // setCompoundDrawables needs explicit bounds, so the drawable is sized to its minimum
            // width and height before being placed above the text.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            tvContribute.setCompoundDrawables(null,drawable,null,null);
        } else {
            Log.i("zxz", "fillData zzz: contribute drawable: " + DrawableKit.getDrawable(R.mipmap.ic_mail));
            tvContribute.setText(StrKit.getString(R.string.selected));
            tvContribute.setTextColor(ColorKit.getColor(R.color.post_text));
            Drawable drawable =DrawableKit.getDrawable(R.mipmap.ic_mail);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            tvContribute.setCompoundDrawables(null,drawable,null,null);
        }

        helper.getTextView(R.id.tv_recommend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is changed only after the server answers, so a failed call leaves the
                // item's flag and the row as they were.
                ShareApi.select(userShare).subscribe(new
                                                             InstaApiSubscriber<ShareSelectedResultData>() {
                                                                 @Override
                                                                 public void
                                                                 onApiSuccess
                                                                         (ShareSelectedResultData data) {
                                                                     Log.i("zxz", "onApiSuccess " +
                                                                             "zzz: chage select: " +
                                                                             data);
                                                                     // Flip example: 0 becomes 1 with the contribute
                                                                     // toast, and 1 becomes 0 with the cancel toast.
                                                                     if (userShare.getSelect_flag() == 0) {
                                                                         userShare.setSelect_flag(1);
                                                                         InstaToast.makeText(((
                                                                                 Activity)
                                                                                 context),
                                                                                 StrKit.getString
                                                                                         (R.string.contribute_to_select),
                                                                                 3).show4();
                                                                     } else {
                                                                         userShare.setSelect_flag(0);
                                                                         InstaToast.makeText(((
                                                                                 Activity)
                                                                                 context),
                                                                                 StrKit.getString(R.string.cancel_contribute_to_select),
                                                                                 3).show4();
                                                                     }
                                                                     // Rebinding with the position captured at bind time
                                                                     // reruns fillData, so the label text, colour and
                                                                     // icon match the new flag.
                                                                     notifyItemChanged(position);
                                                                 }

                                                                 @Override
                                                                 public void onApiError(Throwable
                                                                                                throwable) {
                                                                     // Super handling runs first, then refreshFailUI
                                                                     // shows a failure toast.
                                                                     super.onApiError(throwable);
                                                                     Log.i("zxz", "onApiError " +
                                                                             "zzz: chage select: " +
                                                                             throwable.toString());
                                                                     refreshFailUI(userShare);

                                                                 }

                                                                 @Override
                                                                 public void onPlainError(Throwable
                                                                                                  throwable) {
                                                                     // Same failure handling as onApiError, for errors
                                                                     // delivered to onPlainError.
                                                                     super.onPlainError
                                                                             (throwable);
                                                                     Log.i("zxz", "onPlainError " +
                                                                             "zzz: chage select: " +
                                                                             throwable.toString());
                                                                     refreshFailUI(userShare);

                                                                 }
                                                             });
            }
        });
    }

    /**
     * Because the flag is untouched on failure, it still reflects the attempted action: 0 means
     * the contribution failed, otherwise the cancellation failed.
     */
    private void refreshFailUI(UserShare userShare) {
        if (userShare.getSelect_flag() == 0) {
            InstaToast.makeText((Activity) context, (Integer) (-1000), StrKit.getString(R.string
                    .contribute_fail), 3).show4();
        } else {
            InstaToast.makeText((Activity) context, (Integer) (-1000), StrKit.getString(R.string
                    .cancel_contribute_fail), 3).show4();
        }

    }

    /**
     * Must be an Activity, since every toast casts it.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
