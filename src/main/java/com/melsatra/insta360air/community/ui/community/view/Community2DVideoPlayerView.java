/*
 * Plays an ordinary flat video inside a CommunityPlayerView and adds play, sound, seek and time
 * controls on top of it. play sets up the source and volume, the player's progress callbacks
 * refresh the controls through updateUI, and user actions are passed to an
 * INormalVideoPlayerListener. The listener is supplied through play and cleared by stop, so it
 * only exists between those two calls. Separately, the view records whether full volume has ever
 * been set.
 */
package com.melsatra.insta360air.community.ui.community.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.ui.player.BasePlayerView;
import com.melsatra.insta360air.ui.player.CommunityPlayerView;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.Utils;

public class Community2DVideoPlayerView extends FrameLayout {

    private static final Logger sLogger = Logger.getLogger(Community2DVideoPlayerView.class);

    RadioButton mRBPlay;
    RadioButton mRBVoice;
    SeekBar mSbProgress;
    TextView mTvTime;

    CommunityPlayerView mPlayerView;

    private INormalVideoPlayerListener mNormalVideoPlayerListener;

    /**
     * Becomes true the first time a volume of exactly 1.0 is applied and is never reset, not even
     * by stop.
     */
    private boolean mHasSetVolumeOpened = false;

    public Community2DVideoPlayerView(@NonNull Context context) {
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.view_normal_video_player, this);

        mRBPlay = (RadioButton) findViewById(R.id.community_2d_video_player_play);
        mRBVoice = (RadioButton) findViewById(R.id.community_2d_video_player_voice);
        mSbProgress = (SeekBar) findViewById(R.id.community_2d_video_player_progress);
        mPlayerView = (CommunityPlayerView) findViewById(R.id.community_2d_video_player_player);
        mTvTime = (TextView) findViewById(R.id.community_2d_video_player_time);

        initViews();
    }

    private void initViews() {
        // Padding is cleared so the seek bar track lines up with the edges of the player.
        mSbProgress.setPadding(0, 0, 0, 0);
        mSbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Seeking to the very end restarts from the beginning
                    mPlayerView.seekTo(seekBar.getProgress() >= seekBar.getMax() ? 0 : seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is paused while the thumb is being dragged and resumed when it is
                // released, so the frames do not run ahead during a seek.
                mPlayerView.pause(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mPlayerView.resume();
            }
        });

        mRBPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player state is checked before the listener is told, so onPause or onPlay
                // describes the action about to happen; updateUI then syncs the checked state.
                if (mPlayerView.isPlaying()) {
                    if (mNormalVideoPlayerListener != null) {
                        mNormalVideoPlayerListener.onPause();
                    }
                    mPlayerView.pause(true);
                } else {
                    if (mNormalVideoPlayerListener != null) {
                        mNormalVideoPlayerListener.onPlay();
                    }
                    mPlayerView.resume();
                }

                updateUI();
            }
        });

        mRBVoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between mute and full volume. Any non-zero level, such as 0.4, goes to
                // 0, and 0 goes to 1.0, which also sets the full-volume flag. The listener gets
                // the new volume.
                if (getVolume() == 0) {
                    setVolumeInternal(1.0f);
                } else {
                    setVolumeInternal(0.0f);
                }

                if (mNormalVideoPlayerListener != null) {
                    mNormalVideoPlayerListener.onClickSoundBtn(getVolume());
                }

                updateUI();
            }
        });

        mPlayerView.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {
            @Override
            public void onVideoPlaying() {
            }

            @Override
            public void onVideoPaused() {
            }

            @Override
            public void onVideoStopped() {
            }

            @Override
            public void onSourceLoadStatusChanged() {
                // The loading check and the listener call are posted to the main looper so they
                // run on the UI thread, whatever thread reported the change.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // onLoadingComplete fires only when the player says it is no longer
                        // loading and a listener is still attached; a stop before the post runs
                        // drops the call.
                        if (!mPlayerView.isLoadingSource() && mNormalVideoPlayerListener != null) {
                            mNormalVideoPlayerListener.onLoadingComplete();
                        }
                    }
                });
            }

            @Override
            public void onSourceLoadError() {
            }

            @Override
            public void onVideoProgressChanged(long currentAudioPosition, long totalAudioDuration) {
                // Every progress tick redraws the seek bar, time label and button states.
                updateUI();
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
            }
        });
    }

    public void play(String url, int width, int height, float volume, INormalVideoPlayerListener normalVideoInitListener) {
        mNormalVideoPlayerListener = normalVideoInitListener;
        // Looping is turned on only when Wi-Fi is available at the moment play is called; it is
        // not updated if the network changes later.
        mPlayerView.setLooping(Utils.isWifiNetWorkAvailable());
        mPlayerView.playVideo2DSource(url, width, height);
        mPlayerView.setInterceptTouchEvent(false);
        // Volume is applied after the source is started, and going through setVolumeInternal lets
        // an initial volume of 1.0 set the flag.
        setVolumeInternal(volume);
    }

    public void stop() {
        // The listener is cleared first, so callbacks arriving while resources are released do not
        // reach the old owner.
        mNormalVideoPlayerListener = null;
        mPlayerView.destroyResources();
    }

    public float getVolume() {
        return mPlayerView.getVolume();
    }

    public void setVolume(float volume) {
        setVolumeInternal(volume);
    }

    public boolean isLoadingSource() {
        return mPlayerView.isLoadingSource();
    }

    public void updateUI() {
        // Position and duration are cast from long to int for the seek bar, and the same values,
        // rounded, are formatted into the time label.
        mSbProgress.setProgress((int) mPlayerView.getVideoCurrentPosition());
        mSbProgress.setMax((int) mPlayerView.getVideoTotalDuration());
        mRBPlay.setChecked(mPlayerView.isPlaying());
        mTvTime.setText(SystemUtils.getFormattedTime(Math.round(mPlayerView.getVideoCurrentPosition()),
                Math.round(mPlayerView.getVideoTotalDuration())));
        // The sound button shows as checked for any non-zero volume, not only for 1.0.
        mRBVoice.setChecked(getVolume() != 0);
    }

    private void setVolumeInternal(float volume) {
        // Exact comparison: only 1.0f sets the flag, and 0.99f or 0.5f leave it unchanged.
        if (volume == 1.0f) {
            mHasSetVolumeOpened = true;
        }
        mPlayerView.setVolume(volume);
    }

    public boolean hasSetVolumeOpened() {
        return mHasSetVolumeOpened;
    }

    public interface INormalVideoPlayerListener {
        void onClickSoundBtn(float volume);

        void onPlay();

        void onPause();

        void onLoadingComplete();
    }
}
