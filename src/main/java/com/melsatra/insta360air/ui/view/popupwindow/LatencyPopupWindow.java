/*
 * Shows a horizontal row of latency choices, with the current one in yellow and the others in
 * white, and reports each change to a listener. The adapter owns the selected index. setPosition
 * updates it, tells the listener the index and its latency, then rebinds every row to recolor
 * them. Row taps and the popup's setValue both go through setPosition, so a programmatic change
 * fires the listener just as a tap does.
 */
package com.melsatra.insta360air.ui.view.popupwindow;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

import java.util.List;

public class LatencyPopupWindow extends PopupWindow {

    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;

    public LatencyPopupWindow(List<Integer> latencyList, RecyclerAdapter.IOnItemClickListener listener) {
        super(LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.popup_latency, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mRecyclerView = (RecyclerView) getContentView().findViewById(R.id.popup_latency_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new RecyclerAdapter(latencyList, listener);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 设置当前值
     */
    public void setValue(int value) {
        // Takes the first entry equal to value. With latencies 0, 3, 5, setValue(5) selects index
        // 2, fires the listener with (2, 5) and scrolls there; a value not in the list changes
        // nothing.
        List<Integer> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) == value) {
                mAdapter.setPosition(i);
                mRecyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    public static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {

        public interface IOnItemClickListener {
            public void onItemClick(int position, int latency);
        }

        /**
         * Index of the highlighted row; an int field starts at 0, so the first row is highlighted
         * before any selection is made.
         */
        private int mPosition;
        private List<Integer> mLatencyList;
        private IOnItemClickListener mOnItemClickListener;

        public RecyclerAdapter(List<Integer> latencyList, IOnItemClickListener listener) {
            mLatencyList = latencyList;
            mOnItemClickListener = listener;
            setPosition(0); // 必须在最后面调用, 因为 setPosition 会去获取 mLatencyList 中的值
        }

        public List<Integer> getData() {
            return mLatencyList;
        }

        public void setPosition(int position) {
            if (mPosition != position) { // 需要变化时才处理
                mPosition = position;
                // The listener hears about every real change before the rows are redrawn; choosing
                // the current index again fires nothing.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, mLatencyList.get(position));
                }
                // A full refresh is needed because both the old and the new highlighted rows
                // change color.
                notifyDataSetChanged();
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AirApplication.getInstance()).inflate(R.layout.recyclerview_latency_item, parent, false);
            MyViewHolder holder = new MyViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            int latency = mLatencyList.get(position);
            // A latency of 0 is shown with the close string, any other as seconds, e.g. 3 becomes
            // "3s".
            if (latency == 0) {
                holder.mText.setText(R.string.close);
            } else {
                holder.mText.setText(latency + "s");
            }
            if (mPosition != position) {
                holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.white));
            } else {
                holder.mText.setTextColor(AirApplication.getInstance().getResources().getColor(R.color.yellow));
            }

            // 设置监听 -----------------------------------------------------------------------------
            holder.mText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION while adapter changes are pending;
                    // skipping then keeps -1 out of setPosition and mLatencyList.get.
                    if (pos != RecyclerView.NO_POSITION) {
                        setPosition(pos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mLatencyList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView mText;

            public MyViewHolder(View itemView) {
                super(itemView);
                mText = (TextView) itemView.findViewById(R.id.recyclerview_latency_item_text);
            }

        }

    }

}
