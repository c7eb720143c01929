/*
 * Lists string options in a RecyclerView and marks the one that matches a saved live setting with
 * a visible check image. The constructor reads the saved value once: the live rate when from is 1
 * and the live resolution otherwise. Binding compares each row's text with that value. Clicks go
 * to a LiveParamItemClickListener together with the row position.
 */
package com.melsatra.insta360air.service.live;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.util.SettingsPerf;

/**
 * 直播视频资源和图像清晰度选择器
 */

public class LiveParamAdapter extends RecyclerView.Adapter<LiveParamAdapter.ViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    private String[] dataArray;
    private LiveParamItemClickListener myItemClickListener;
    /**
     * Read once at construction, so a later change to the saved setting does not refresh it.
     */
    private String value;    // 图像清晰度 、 码率
    private int from; //0表示清晰度 1表示码率

    public LiveParamAdapter(Context context, String[] dataArray, int from) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.dataArray = dataArray;
        this.from = from;
        // Any value of from other than 1 is treated as resolution.
        if (from == 1) {
            this.value = SettingsPerf.getLiveRate(context);
        } else {
            this.value = SettingsPerf.getLiveResolution(context);
        }
    }

    @Override
    public int getItemCount() {
        return dataArray.length;
    }

    public String[] getDataArray() {
        return dataArray;
    }

    /**
     * Replaces the rows and redraws them all; value is kept, so the check mark follows the new
     * array.
     */
    public void setDataArray(String[] dataArray) {
        this.dataArray = dataArray;
        notifyDataSetChanged();
    }

    @Override
    public LiveParamAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = mInflater.inflate(R.layout.language_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        vh.mImg = (ImageView) v.findViewById(R.id.languageSelect);
        return vh;
    }

    @Override
    public void onBindViewHolder(LiveParamAdapter.ViewHolder viewHolder, int position) {
        viewHolder.mTxt.setText(dataArray[position]);
        // An empty saved value marks the first row as chosen. For example, with no saved rate and
        // options A and B, only A shows the check.
        if (TextUtils.equals(value, "") && position == 0) {
            viewHolder.mImg.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(value, dataArray[position])) {
            viewHolder.mImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mImg.setVisibility(View.GONE);
        }
    }

    public void setOnItemClickListener(LiveParamItemClickListener myOnItemClickListener) {
        this.myItemClickListener = myOnItemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView mImg;
        TextView mTxt;

        public ViewHolder(View v) {
            super(v);

            mImg = (ImageView) v.findViewById(R.id.languageSelect);
            mTxt = (TextView) v.findViewById(R.id.languageText);
            v.setOnClickListener(this);
        }

        /**
         * Reports the layout position at click time; nothing happens until setOnItemClickListener
         * has been called.
         */
        @Override
        public void onClick(View view) {
            if (myItemClickListener != null) {
                myItemClickListener.onItemClick(view, getLayoutPosition());
            }
        }

    }


}
