/*
 * Shows a full-screen "post a work" menu that opens with an animation and offers three ways to
 * pick content plus a close button. The in-app gallery route starts GalleryShareActivity for a
 * result. The local-file route starts the system picker, checks that the chosen file exists and
 * has an exact 2:1 frame, then opens ShareEditActivity for a result. The capture route hands off
 * to the community dependency. When a child screen reports a finishing result code, the menu
 * closes through the same animation. The share tag read from the launching intent is passed on to
 * both share screens.
 */
package com.melsatra.insta360air.community.ui.community;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.melsatra.insta360.arutils.metadata.ARMetadata;
import com.melsatra.insta360.arutils.metadata.ARMetadataRetriever;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.community.CommunityInstance;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.service.AirShareManager;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.gallery.GalleryShareActivity;
import com.melsatra.insta360air.ui.share.single.ShareEditActivity;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.util.SystemUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class PostShareActivity extends BaseActivity {

    ConstraintLayout mBackground;
    private String mShareTag;
    /**
     * Request code for the system picker; it must stay distinct from 1028 and 1029, which
     * onActivityResult uses for the two share screens.
     */
    private final int SYSTEM_GALLERY_REQUEST = 1;

    /**
     * The context is cast to Activity so the default transition can be switched off; passing any
     * other Context throws ClassCastException.
     */
    public static void launch(Context context, String shareTag) {
        Intent intent = new Intent(context, PostShareActivity.class);
        intent.putExtra("share_tag", shareTag);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestFeature has to run before setContentView. A null background, zero dim and
        // disabled window animations leave the menu's own reveal as the only visible entrance.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        getWindow().setDimAmount(0f);
        getWindow().setWindowAnimations(-1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(null);
            getWindow().setExitTransition(null);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_post);
        ((TextView)findViewById(R.id.dialog_post_tv1)).setText(AirApplication.getInstance().getString(R.string.gallery_360));
        ((TextView)findViewById(R.id.post_dialog_title)).setText(AirApplication.getInstance().getString(R.string.post_work));
        ((TextView)findViewById(R.id.dialog_post_tv4)).setText(AirApplication.getInstance().getString(R.string.capture));
        ((TextView) findViewById(R.id.dialog_post_tv3)).setText(AirApplication.getInstance().getString(R.string.gallery_local));
        ((TextView)findViewById(R.id.dialog_post_tv2)).setText(AirApplication.getInstance().getString(R.string.animation_screenshot));
        ((TextView)findViewById(R.id.post_dialog_title2)).setText(AirApplication.getInstance().getString(R.string.from_capture));
        ((TextView)findViewById(R.id.post_dialog_title1)).setText(AirApplication.getInstance().getString(R.string.from_gallery));


        mBackground = findViewById(R.id.post_dialog_background);
        // The tag extra is added only when non-null. The lambda reads mShareTag when clicked, so
        // it sees the value assigned at the end of onCreate.
        findViewById(R.id.post_dialog_group1).setOnClickListener(v -> {
            Intent intent = new Intent(PostShareActivity.this, GalleryShareActivity.class);
            if (mShareTag != null) {
                intent.putExtra("share_tag", mShareTag);
            }
            startActivityForResult(intent, 1028);
        });
        findViewById(R.id.post_dialog_group3).setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The two MIME types are passed as EXTRA_MIME_TYPES under a wildcard type string.
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, SYSTEM_GALLERY_REQUEST);
        });
        findViewById(R.id.post_dialog_group4).setOnClickListener(v -> {
            // No result comes back from this route, so the menu stays open underneath the capture
            // screen.
            CommunityInstance.getInstance().getCommunityDependency().launchCapture(PostShareActivity.this);
        });
        findViewById(R.id.post_dialog_close).setOnClickListener(v -> {
            dismissAnimation();
        });

        // This is assigned after the listeners are registered but before any click can be
        // delivered, which is enough because the listeners read the field lazily.
        mShareTag = getIntent().getStringExtra("share_tag");
        // This runs last so that mBackground has been looked up before the animation uses it.
        showAnimation();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the default exit transition is suppressed, just as launch
        // suppresses the enter transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only specific child result codes close the menu: 1020 from the gallery share screen and
        // 1000 from the share editor. Any other result, including a cancel, leaves the menu open.
        switch (requestCode) {
            case 1028:
                if (resultCode == 1020) {
                    dismissAnimation();
                }
                break;
            case 1029:
                if (resultCode == 1000) {
                    dismissAnimation();
                }
                break;
            case SYSTEM_GALLERY_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // A null Uri is ignored with no message. A path that is empty or points to a
                    // missing file shows the resource-not-found toast instead.
                    Uri uri = data.getData();
                    if (uri != null) {
                        String path = CommunityUtils.getPathFormUri
                                (this, uri);
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            ISource source = SourceFactory.create(path);
                            // Dimensions come from the file's AR metadata, read through a source
                            // built from the path, not from the picker's result.
                            ARMetadata metadata = ARMetadataRetriever.getInstance().getARMetadata(source.getData().toString(), source.getType());
                            int width = metadata.getWidth();
                            int height = metadata.getHeight();
                            // Only an exact 2:1 ratio passes. For example, 3840x1920 gives 2.0 and
                            // opens the editor, while 1920x1080 gives about 1.78 and shows the
                            // panorama-limit toast. A zero height yields Infinity or NaN, which
                            // also fails.
                            if (width * 1.0f / height == 2.0f) {
                                // The share target is switched to community before the editor
                                // starts, so the editor shares there.
                                AirShareManager.getInstance().setShareTarget(AirShareManager.getInstance().getShareTargetCommunity());
                                Intent intent = new Intent(PostShareActivity.this, ShareEditActivity.class);
                                intent.putExtra("share_single_file_path", path);
                                intent.putExtra("share_tag", mShareTag);
                                startActivityForResult(intent, 1029);
                            } else {
                                AirToast toast = new AirToast().setInfoText(R.string.pano_limit_tips);
                                showToastBelowHeadbar(toast);
                            }
                        } else {
                            AirToast toast = new AirToast().setInfoText(R.string.share_resource_not_found);
                            showToastBelowHeadbar(toast);
                        }
                    }
                }
                break;
        }
    }


    /**
     * The expanding reveal is centred 44dp in from the right and 100dp up from the bottom of the
     * screen size, and grows from radius 0 to 2000px over 250ms. It is posted so it runs once the
     * view is attached and laid out. Below Lollipop the panel instead slides up from one screen
     * height below to its place.
     */
    private void showAnimation() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mBackground.post(new Runnable() {
                @Override
                public void run() {
                    mBackground.setVisibility(View.VISIBLE);
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        int cx = SystemUtils.getScreenSize()[0] - SystemUtils.dp2px(44);
                        int cy = SystemUtils.getScreenSize()[1] - SystemUtils.dp2px(100);
                        Animator anim = ViewAnimationUtils.createCircularReveal(mBackground, cx, cy, 0, 2000);
                        anim.setDuration(250);
                        anim.setInterpolator(new AccelerateDecelerateInterpolator());
                        anim.start();
                    }
                }
            });
        }else {
            mBackground.setVisibility(View.VISIBLE);
            Animation anim = new TranslateAnimation(0, 0, CommunityUtils.getScreenSize()[1], 0);
            anim.setDuration(250);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            mBackground.startAnimation(anim);
        }
    }

    /**
     * This reverses showAnimation: the circle shrinks from 2000px to 0 around the same offsets,
     * measured from the application size rather than the screen size. Below Lollipop the panel
     * slides down by one application height.
     */
    private void dismissAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int cx = SystemUtils.getApplicationSize()[0] - SystemUtils.dp2px(44);
            int cy = SystemUtils.getApplicationSize()[1] - SystemUtils.dp2px(100);
            Animator anim = ViewAnimationUtils.createCircularReveal(mBackground, cx, cy, 2000, 0);

            anim.setDuration(250);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The activity finishes only when the shrink ends, so it stays visible until
                    // the animation completes.
                    mBackground.setVisibility(View.GONE);
                    finish();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            anim.start();
        } else {
            Animation animation = new TranslateAnimation(0, 0, 0, SystemUtils.getApplicationSize()[1]);
            animation.setDuration(250);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // On this path the view is not set to GONE first; finishing removes it anyway.
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mBackground.startAnimation(animation);
        }
    }
}
