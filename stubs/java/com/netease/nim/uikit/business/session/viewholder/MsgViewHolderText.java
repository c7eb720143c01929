/*
 * Stand-in for the NetEase NIM UIKit (a source module, never published): only what the message
 * module calls, on the in-memory NIM stand-in.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

/**
 * A text message, and any message that has no row of its own.
 */
public class MsgViewHolderText extends MsgViewHolderBase {

    private TextView mBodyTv;

    public MsgViewHolderText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent) {
        mBodyTv = new TextView(parent.getContext());
        mBodyTv.setTextSize(15);
        return mBodyTv;
    }

    @Override
    protected int getContentResId() {
        return 0;
    }

    @Override
    protected void inflateContentView() {
    }

    @Override
    protected void bindContentView() {
        mBodyTv.setText(message.getContent());
    }
}
