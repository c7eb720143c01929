/*
 * Stand-in for the NetEase NIM UIKit (a source module, never published): only what the message
 * module calls, on the in-memory NIM stand-in.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderTip;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the row class of each message: tips, registered attachments, and text for the rest.
 */
public class MsgAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage> {

    private final List<Class<? extends MsgViewHolderBase>> mHolderClasses = new ArrayList<>();

    public MsgAdapter(RecyclerView recyclerView, List<IMMessage> data) {
        super(recyclerView, data);
    }

    private static class RowHolder extends RecyclerView.ViewHolder {
        final MsgViewHolderBase msgViewHolder;

        RowHolder(View itemView, MsgViewHolderBase msgViewHolder) {
            super(itemView);
            this.msgViewHolder = msgViewHolder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        IMMessage message = getItem(position);
        Class<? extends MsgViewHolderBase> holderClass = null;
        if (message.getMsgType() == MsgTypeEnum.tip) {
            holderClass = MsgViewHolderTip.class;
        } else if (message.getAttachment() != null) {
            holderClass = NimUIKitImpl.getMsgItemViewHolder(message.getAttachment().getClass());
        }
        if (holderClass == null) {
            holderClass = MsgViewHolderText.class;
        }
        int type = mHolderClasses.indexOf(holderClass);
        if (type < 0) {
            mHolderClasses.add(holderClass);
            type = mHolderClasses.size() - 1;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MsgViewHolderBase msgViewHolder;
        try {
            msgViewHolder = mHolderClasses.get(viewType).getConstructor(BaseMultiItemFetchLoadAdapter.class).newInstance(this);
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + mHolderClasses.get(viewType), e);
        }
        return new RowHolder(msgViewHolder.createView(parent), msgViewHolder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RowHolder) holder).msgViewHolder.bind(getItem(position));
    }
}
