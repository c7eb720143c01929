/*
 * Stand-in for the NetEase NIM UIKit (a source module, never published): only what the message
 * module calls, on the in-memory NIM stand-in.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * One message row: the content of the subclass, on the right for sent messages and on the left
 * for received ones, with the sending state below a sent message.
 */
public abstract class MsgViewHolderBase {

    protected final BaseMultiItemFetchLoadAdapter adapter;
    protected Context context;
    protected IMMessage message;
    protected View view;

    private LinearLayout mRow;
    private TextView mStatusTv;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        this.adapter = adapter;
    }

    public View createView(ViewGroup parent) {
        context = parent.getContext();
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.VERTICAL);
        mRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        mRow.setPadding(padding, padding, padding, padding);
        view = mRow;

        View content = onCreateContentView(LayoutInflater.from(context), mRow);
        mRow.addView(content);
        mStatusTv = new TextView(context);
        mStatusTv.setTextSize(10);
        mRow.addView(mStatusTv);

        inflateContentView();
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
        return mRow;
    }

    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(getContentResId(), parent, false);
    }

    public void bind(IMMessage message) {
        this.message = message;
        mRow.setGravity(isMiddleItem() ? Gravity.CENTER_HORIZONTAL
                : message.getDirect() == MsgDirectionEnum.Out ? Gravity.END : Gravity.START);
        String status = null;
        // The sending state is plain text here, and the row has no avatar or name, whereas the
        // UIKit row shows a progress bar while sending, a retry icon on failure and a read label.
        if (!isMiddleItem() && message.getDirect() == MsgDirectionEnum.Out) {
            if (message.getStatus() == MsgStatusEnum.sending) {
                status = "Sending";
            } else if (message.getStatus() == MsgStatusEnum.fail) {
                status = "Failed";
            } else if (message.isRemoteRead()) {
                status = "Read";
            }
        }
        mStatusTv.setText(status);
        mStatusTv.setVisibility(status == null ? View.GONE : View.VISIBLE);
        bindContentView();
    }

    /**
     * Rows such as tips stand in the middle, with no sending state.
     */
    protected boolean isMiddleItem() {
        return false;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) view.findViewById(id);
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    protected void onItemClick() {
    }
}
