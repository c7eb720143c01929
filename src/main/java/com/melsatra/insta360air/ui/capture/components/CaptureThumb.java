/*
 * A corner thumbnail on the capture screen for the newest panorama work. loadThumb (after a
 * capture) and initThumb (at start) load an image through LocalWorkThumbLoader. When the image
 * view reports completion, onThumbnailFinish may start a ThumbnailPerformer thread, which enlarges
 * the whole view, waits and shrinks it back, while a ThumbProgressThread fills the sector
 * progress. The thumbnailPerformer field also steers clicks. While it is set, a tap opens
 * PlayerActivity on the first panorama file; otherwise the tap posts a gallery switch and goes
 * back.
 */
package com.melsatra.insta360air.ui.capture.components;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.event.SwitchToGalleryEvent;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.service.work.LocalWorkThumbLoader;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;
import com.melsatra.insta360air.ui.capture.CaptureActivity;
import com.melsatra.insta360air.ui.display.PlayerActivity;
import com.melsatra.insta360air.util.ClosableThread;
import com.melsatra.insta360air.util.ThreadKit;
import com.melsatra.insta360air.widget.RoundedImageView;
import com.melsatra.insta360air.widget.SectorProgressView;

import org.greenrobot.eventbus.EventBus;

@LayoutId(R.layout.widget_capture_thumb)
public class CaptureThumb extends FrameLayout implements RoundedImageView.ThumbnailListener {
    @Bind(R.id.thumbnailImageView) RoundedImageView thumbnailImageView;
    @Bind(R.id.spv) SectorProgressView spv;

    private ThumbnailPerformer thumbnailPerformer;
    private String originFilePath;

    public CaptureThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);
    }

    /**
     * Read by onThumbnailFinish. False skips the enlarge cycle once and is then reset to true, so
     * only the load started by initThumb finishes without animation.
     */
    private boolean isNeedAnim = true;

    /**
     * 拍摄后load缩略图
     * @param originPath
     */
    public void loadThumb(String originPath) {
        isNeedAnim = true;
        originFilePath = originPath;
        // The listener is attached on each load so onThumbnailFinish runs when this image is
        // ready.
        thumbnailImageView.setThumbnailListener(this);
        LocalWorkThumbLoader.getInstance().loadThumb(originPath, thumbnailImageView);
    }

    /**
     * 在初始化时设置Thumb，不需要动画
     */
    public void initThumb() {
        isNeedAnim = false;
        // 首先，在Storage中获取最后一个工作，如果没有工作则隐藏Thumbnail
        originFilePath = AirFileManager.getInstance().getFirstFile("panorama");
        if (originFilePath == null) {
            this.setVisibility(GONE);
        } else {
            // 设置Thumbnail
            LocalWorkThumbLoader.getInstance().loadThumb(originFilePath, thumbnailImageView);
        }
    }

    @Override
    public void onThumbnailFinish() {
        thumbnailImageView.setVisibility(VISIBLE);

        // Any previous performer is closed before the field is replaced, so the field refers to at
        // most one performer.
        final ThumbnailPerformer previous = thumbnailPerformer;
        if (previous != null) {
            previous.close();
        }
        if(isNeedAnim) {
            thumbnailPerformer = new ThumbnailPerformer();
            thumbnailPerformer.start();
        } else {
            isNeedAnim = true;
        }

        // The path is stored under "LASTWORKS" on every finished load, animated or not.
        AppValue.set("LASTWORKS", originFilePath);
    }

    @OnClick(R.id.thumbnailImageView)
    public void onClick() {
        CaptureActivity activity = (CaptureActivity) getContext();
        final ThumbnailPerformer performer = thumbnailPerformer;
        // With no active performer, the thumbnail is in its resting state, so a tap leads to the
        // gallery instead of the player.
        if (performer == null) {
            EventBus.getDefault().post(new SwitchToGalleryEvent());
            activity.onCaptureBackClicked();
        } else {
            // This local shadows the field. The path is re-read from storage instead of taken from
            // the last load.
            String originFilePath = AirFileManager.getInstance().getFirstFile("panorama");
            Intent intent = new Intent(activity, PlayerActivity.class);
            intent.putExtra("file_list_category", "panorama");
            intent.putExtra("pano_fragment_source_file_path", originFilePath);
            intent.putExtra("player_activity_from", 1);
            activity.startActivity(intent);

            // The click handler shrinks the view itself and clears the field, so a second tap
            // takes the gallery path.
            performer.close();
            performer.thumbnailNarrow();
            thumbnailPerformer = null;

            if (onEnterThumbCallback != null) {
                onEnterThumbCallback.onEnterThumb();
            }

            // Which analytics event is counted depends on whether the opened file is a photo.
            LocalWork localWork = new LocalWork(originFilePath);
            if (localWork.isPhoto()) {
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_ENTER_ALBUM_PAGE_VIA_THUMBNAIL_AFTER_TAKE_PHOTO);
            } else {
                ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.CAMERA_PAGE_ENTER_ALBUM_PAGE_VIA_THUMBNAIL_AFTER_RECORD);
            }

        }
    }

    private void runOnUiThread(Runnable action) {
        // Requires the view's context to be an Activity; onClick further requires a
        // CaptureActivity.
        Activity activity = (Activity) getContext();
        activity.runOnUiThread(action);
    }

    public void setOnEnterThumbCallback(OnEnterThumbCallback onEnterThumbCallback) {
        this.onEnterThumbCallback = onEnterThumbCallback;
    }

    private OnEnterThumbCallback onEnterThumbCallback;

    private class ThumbnailPerformer extends ClosableThread {
        private static final int ANIMATION_TIME_MILLIS = 300;
        /**
         * The hold loop checks running before each of up to five sleeps, so a stop is noticed
         * between sleeps rather than at once.
         */
        private static final int THUMBNAIL_TIME_SECONDS = 5;

        @Override
        public void run() {
            // Enlarge with animation
            thumbnailEnlarge();

            // Hold on for a while
            for (int i = 0; i < THUMBNAIL_TIME_SECONDS && running; i++) {
                ThreadKit.sleepOneSecond();
            }

            // Thumbnail narrow
            if (running) {
                thumbnailNarrow();
                // Written from this background thread, while onClick reads the field on the UI
                // thread.
                thumbnailPerformer = null;
            }
        }

        public void thumbnailNarrow() {
            // Scales the whole CaptureThumb, not only the image, from 1.5x back to 1x. The
            // animator is built on the calling thread but started on the UI thread through
            // runAnimation.
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", ENLARGE, NARROW);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", ENLARGE, NARROW);
            ObjectAnimator objectAnimator = new ObjectAnimator();
            objectAnimator = ObjectAnimator.ofPropertyValuesHolder(CaptureThumb.this, pvhX, pvhY);
            objectAnimator.setDuration(ANIMATION_TIME_MILLIS);
            runAnimation(objectAnimator);
        }

        public void thumbnailEnlarge() {
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", NARROW, ENLARGE);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", NARROW, ENLARGE);
            ObjectAnimator objectAnimator = new ObjectAnimator();
            objectAnimator = ObjectAnimator.ofPropertyValuesHolder(CaptureThumb.this, pvhX, pvhY);
            objectAnimator.setDuration(ANIMATION_TIME_MILLIS);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The progress thread gets the same 300 ms as the enlarge animation.
                    spv.setVisibility(VISIBLE);
                    (new ThumbProgressThread(ANIMATION_TIME_MILLIS)).start();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    thumbnailImageView.clearAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            runAnimation(objectAnimator);
        }

        private void runAnimation(final ObjectAnimator objectAnimator) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    objectAnimator.start();
                }
            });
        }
    }

    private class ThumbProgressThread extends Thread {
        private int timeMillis;

        public ThumbProgressThread(int timeMillis) {
            this.timeMillis = timeMillis;
        }

        @Override
        public void run() {
            // 更新进度条
            ThreadKit.sleep(timeMillis / 2);
            // With 300 ms, it waits 150 ms, then sends 0, 10, … 90 percent with 15 ms sleeps in
            // between. Finally it sends 100, which hides the sector and resets it to 0.
            int count = 10;
            int times = 100 / count;
            for (int i = 0; i < count; i++) {
                final int percent = i * 10;
                setThumbProgressPercent(percent);
                ThreadKit.sleep(timeMillis / 2 / count);
            }
            setThumbProgressPercent(100);

        }

        private void setThumbProgressPercent(final int percent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A value of 100 or more is the finish signal, not a percentage to draw.
                    if (percent < 100) {
                        spv.setPercent(percent);
                    } else {
                        spv.setVisibility(GONE);
                        spv.setPercent(0.0f);
                    }
                }
            });
        }
    }

    /**
     * Scale factors for the enlarged and resting states, shared by both animations.
     */
    private final float ENLARGE = 1.5f;
    private final float NARROW = 1.0f;

    /**
     * Notified from onClick after the player has been started for an active thumbnail.
     */
    public interface OnEnterThumbCallback {
        public void onEnterThumb();
    }
}
