/*
 * Lists music tracks in a BaseAdapter, reusing row views through a ViewHolder kept in each row's
 * tag. getView writes the track's name and style, then fills the number column. The row chosen
 * through setSelectPosition shows an icon instead of a number, and it gets a different icon when
 * that row is the first one.
 */
package com.melsatra.insta360air.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.model.MusicInfo;

import java.util.ArrayList;

public class MusicAdapter extends BaseAdapter {
    private ArrayList<MusicInfo> mMusicInfos;
    private Context mContext;

    /**
     * Starts at 0, so until setSelectPosition is called the first row is drawn as selected.
     */
    private int mPosition;//选中的激活状态下的条目位置

    /**
     * Only stores the index, so the caller must refresh the list before rows redraw.
     */
    public void setSelectPosition(int position){
        mPosition=position;
    }

    public MusicAdapter(ArrayList<MusicInfo> musicInfos, Context context){
        mMusicInfos=musicInfos;
        mContext=context;
    }

    @Override
    public int getCount() {
        return mMusicInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mMusicInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (ViewHolder)convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.music_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        MusicInfo musicInfo=mMusicInfos.get(position);
        viewHolder.tvName.setText(musicInfo.getName());
        viewHolder.tvStyle.setText(musicInfo.getStyle());

        // Both icon branches clear the text and the number branch clears the background, so a
        // recycled view never keeps the previous row's look.
        if (position == 0 && mPosition == position){
            viewHolder.tvNum.setBackgroundResource(R.mipmap.setting_ic_right);
            viewHolder.tvNum.setText("");
        } else if (mPosition == position){
            viewHolder.tvNum.setBackgroundResource(R.mipmap.album_ic_music_play);
            viewHolder.tvNum.setText("");
        } else {
            // Rows are numbered from 1, so position 4 shows "5".
            viewHolder.tvNum.setText("" + (position+1));
            viewHolder.tvNum.setBackground(null);
        }
        return convertView;
    }

    class ViewHolder {

        @Bind(R.id.tv_num)
        TextView tvNum;
        @Bind(R.id.tv_music_name)
        TextView tvName;
        @Bind(R.id.tv_music_style)
        TextView tvStyle;

        public ViewHolder(View view){
            ButterKnife.bind(this,view);
        }
    }
}
