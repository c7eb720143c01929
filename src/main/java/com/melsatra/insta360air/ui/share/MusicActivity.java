/*
 * Lets the user pick background music from a fixed list of six entries, plays a preview of each
 * pick, and returns the chosen index to the caller. initUI builds the list with the entry named by
 * the "music" extra already selected. Each tap moves the selection and plays that track from the
 * app assets on a loop; index 0 means no music and stops playback instead. All three exits
 * (confirm, header back, hardware back) set result code 66 with the current index, stop playback,
 * release the single MediaPlayer, then finish.
 */
package com.melsatra.insta360air.ui.share;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.model.MusicInfo;
import com.melsatra.insta360air.ui.adapter.MusicAdapter;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;

import java.util.ArrayList;

@LayoutId(R.layout.activity_music)
public class MusicActivity extends BaseActivity {

    @Bind(R.id.lv_music)
    ListView mLvMusic;
    @Bind(R.id.tv_music_sure)
    TextView mTvMusicSure;

    ArrayList<MusicInfo> mMusicInfos = new ArrayList<>();
    private String[] mMusicNames;
    private MusicAdapter mMusicAdapter;
    private int mPosition;
    /**
     * One player is reused for every preview: startPlay resets it rather than creating a new one,
     * and release() frees it and sets the field to null.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    @Override
    protected void initUI() {
        initView();
    }

    @Override
    protected void initData() {

    }

    private void initView() {
        // Indexes here match adapter positions. Entries 1 to 5 double as asset file names, because
        // startPlay appends ".mp3" to them.
        mMusicNames = new String[]{
                getString(R.string.none),
                "Sight Seeing With You",
                "Slow Walk Down The Lane",
                "Sound Lighter",
                "Sunny Day",
                "Sweet Moments"
        };
        // Parallel to mMusicNames: the loop below reads musicStyle[i] for each name, so both
        // arrays must keep the same length and order. Entry 0 is the no-music choice and has no
        // style.
        String[] musicStyle = {
                "",
                getString(R.string.dynamic),
                getString(R.string.cheerful),
                getString(R.string.blues),
                getString(R.string.romantic),
                getString(R.string.popular)
        };
        // Falls back to 0 (no music) when the caller sends no "music" extra. If the user taps
        // nothing, this is also the value sent back.
        mPosition = getIntent().getIntExtra("music", 0);
        for (int i = 0; i < mMusicNames.length; i++) {
            MusicInfo musicInfo = new MusicInfo(mMusicNames[i], musicStyle[i]);
            mMusicInfos.add(musicInfo);
        }
        mMusicAdapter = new MusicAdapter(mMusicInfos, this);
        mMusicAdapter.setSelectPosition(mPosition);
        mLvMusic.setAdapter(mMusicAdapter);

        mTvMusicSure.setText(R.string.sure);
        mTvMusicSure.setEnabled(true);
        mTvMusicSure.setClickable(true);

        mLvMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter highlight and mPosition move together, so the returned index always
                // matches what was shown as selected.
                mMusicAdapter.setSelectPosition(position);
                mPosition = position;
                mMusicAdapter.notifyDataSetChanged();
                startPlay(position);
            }
        });
    }

    private void startPlay(int position) {
        // Position 0 is the "none" entry: it has no asset, so the tap only stops any track that is
        // playing.
        if (position == 0) {
            stopPlay();
        } else {
            try {
                String name = mMusicNames[position];
                AssetManager assetManager = getAssets();
                // For example, position 4 opens the asset "Sunny Day.mp3".
                AssetFileDescriptor fileDescriptor = assetManager.openFd(name + ".mp3");

                // reset returns the player to its idle state, so a new data source can be set even
                // while another track is still playing.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                mMediaPlayer.prepare();
                mMediaPlayer.setLooping(true);

                mMediaPlayer.start();
            } catch (Exception e) {
            }
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void stopPlay() {
        try {
            // The null check covers a player already freed by release(). stop is only called while
            // a track is actually playing.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        } catch (Exception e) {
        }
    }

    @OnClick(R.id.tv_music_sure)
    public void onSureClick() {
        setBackResult();
        stopPlay();
        release();
        finish();
    }

    @OnClick({R.id.headerBar_backBtn, R.id.headerBar_title})
    public void onBackClick() {
        setBackResult();
        stopPlay();
        release();
        finish();
    }

    /**
     * The caller reads result code 66 and the "music" key. mPosition holds the last tapped index,
     * or the initial extra if nothing was tapped.
     */
    public void setBackResult(){
        Intent intent = new Intent();
        intent.putExtra("music", mPosition);
        setResult(66, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here so the result is set and playback released before
        // finishing. Other keys get the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setBackResult();
            stopPlay();
            release();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
