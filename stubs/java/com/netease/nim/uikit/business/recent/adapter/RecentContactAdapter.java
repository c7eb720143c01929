/*
 * Stand-in for the NetEase NIM UIKit (a source module, never published): only what the message
 * module calls, on the in-memory NIM stand-in.
 */
package com.netease.nim.uikit.business.recent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.message.utils.TimeUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.List;

/**
 * Rows of the session list: the contact, a summary of the last message, its time and the unread
 * count.
 */
public class RecentContactAdapter extends RecyclerView.Adapter<RecentContactAdapter.ViewHolder> {

    private final List<RecentContact> mData;
    private RecentContactsCallback mCallback;

    /**
     * recyclerView is ignored in this stub, whereas the UIKit adapter passes it on to its base
     * adapter class.
     */
    public RecentContactAdapter(RecyclerView recyclerView, List<RecentContact> data) {
        mData = data;
    }

    public void setCallback(RecentContactsCallback callback) {
        mCallback = callback;
    }

    public RecentContact getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final TextView digestTv;
        final TextView timeTv;
        final TextView unreadTv;

        ViewHolder(LinearLayout row, TextView nameTv, TextView digestTv, TextView timeTv, TextView unreadTv) {
            super(row);
            this.nameTv = nameTv;
            this.digestTv = digestTv;
            this.timeTv = timeTv;
            this.unreadTv = unreadTv;
        }
    }

    /**
     * Rows are built in code here with no avatar, unlike the UIKit, whose rows are inflated from
     * its layouts and show the contact's avatar.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView nameTv = new TextView(context);
        nameTv.setTextSize(16);
        nameTv.setTypeface(Typeface.DEFAULT_BOLD);
        nameTv.setSingleLine(true);
        TextView digestTv = new TextView(context);
        digestTv.setTextSize(14);
        digestTv.setSingleLine(true);
        digestTv.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(nameTv);
        texts.addView(digestTv);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout side = new LinearLayout(context);
        side.setOrientation(LinearLayout.VERTICAL);
        side.setGravity(Gravity.END);
        TextView timeTv = new TextView(context);
        timeTv.setTextSize(12);
        TextView unreadTv = new TextView(context);
        unreadTv.setTextSize(11);
        unreadTv.setTextColor(Color.WHITE);
        unreadTv.setGravity(Gravity.CENTER);
        unreadTv.setPadding(padding / 2, 0, padding / 2, 0);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(Color.RED);
        badge.setCornerRadius(padding);
        unreadTv.setBackground(badge);
        side.addView(timeTv);
        side.addView(unreadTv);
        row.addView(side);
        return new ViewHolder(row, nameTv, digestTv, timeTv, unreadTv);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecentContact recent = getItem(position);
        UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(recent.getContactId());
        String name = userInfo == null ? null : userInfo.getName();
        holder.nameTv.setText(TextUtils.isEmpty(name) ? recent.getContactId() : name);
        holder.digestTv.setText(getDigest(recent));
        holder.timeTv.setText(TimeUtils.getDefaultTimeFormat(recent.getTime()));
        int unread = recent.getUnreadCount();
        holder.unreadTv.setText(unread > 99 ? "99+" : String.valueOf(unread));
        holder.unreadTv.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    private String getDigest(RecentContact recent) {
        String digest = null;
        if (mCallback != null) {
            if (recent.getMsgType() == MsgTypeEnum.tip) {
                digest = mCallback.getDigestOfTipMsg(recent);
            } else if (recent.getAttachment() != null) {
                digest = mCallback.getDigestOfAttachment(recent, recent.getAttachment());
            }
        }
        return digest != null ? digest : recent.getContent();
    }
}
