/*
 * Shows a panorama and lets the user place a logo sticker on it. onCreate builds a renderer,
 * player and single-eye screen and attaches them to the panorama view. When an activity result
 * with request code 101 delivers a media URL, the code picks a spherical model for it and adds the
 * logo sticker. It also applies gyro and Euler matrices, registers a gesture controller and swaps
 * the model in. Three seekbars then adjust the sticker's angle, rotation and alpha. Resume and
 * pause toggle the player and a screen wake lock through a shared paused flag.
 */
package com.melsatra.insta360air.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.SeekBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalParallaxStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.SphericalStickerModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.view.PanoramaView;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

@LayoutId(R.layout.activity_logo_edit)
public class LogoEditActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener{

    private static final String TAG = "LogoEditActivity";
    @Bind(R.id.surfaceView)
    PanoramaView mSurfaceView;

    @Bind(R.id.seekbar_angle)
    SeekBar mAngleSeekbar;
    @Bind(R.id.seekbar_rotation)
    SeekBar mRotationSeekbar;
    @Bind(R.id.seekbar_alpha)
    SeekBar mAlphaSeekbar;

    private Insta360PanoRenderer mRenderer;
    /**
     * Starts as true so that the first onResume counts as a resume and starts the player and wake
     * lock.
     */
    private boolean mRenderPause = true;

    /**
     * Stays null until addLogo runs, so seekbar changes before a media result arrives are ignored.
     */
    private SphericalStickerModel mSphericalStickerModel;

    /**
     * Binding happens before init because init hands mSurfaceView to the renderer. The seekbar
     * listeners are attached last, after the renderer exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo_edit);
        ButterKnife.bind(this);
        init();

        mAngleSeekbar.setOnSeekBarChangeListener(this);
        mRotationSeekbar.setOnSeekBarChangeListener(this);
        mAlphaSeekbar.setOnSeekBarChangeListener(this);
    }

    /**
     * Angle and rotation changes are queued onto the renderer with internalOfferTask. Alpha is set
     * directly from this thread and scaled by 100: progress 75 becomes 0.75. The final else
     * catches every seekbar other than angle and rotation, which here is only the alpha bar.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
        if(mSphericalStickerModel == null) {
            return;
        }
        if(seekBar.getId() == R.id.seekbar_angle) {
            mRenderer.internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    mSphericalStickerModel.setAngleAndUpdate(progress);
                }
            });
        } else if(seekBar.getId() == R.id.seekbar_rotation) {
            mRenderer.internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    mSphericalStickerModel.setRotationAndUpdate(progress);
                }
            });
        } else {
            mSphericalStickerModel.setShaderAlpha(progress / 100f);
        }
    }

    /**
     * Only the progress value is used; drag start and end need no handling.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Builds the renderer in a fixed order: strategy, player factory, default spherical model and
     * single screen. These go to init before the renderer is attached to mSurfaceView.
     */
    protected void init() {
        //创建一个渲染器renderer
        mRenderer = new Insta360PanoRenderer(getApplicationContext());

        //Player工厂
        IPlayerFactory playerFactory = new IPlayerFactory.DefaultPlayerFactory(IPlayerFactory.DefaultPlayerFactory.TYPE_ARPLAYER);

        IRenderEffectStrategy strategy = new LittleStarStrategy(100.0, 650.0);
        //默认渲染模型
        RenderModel defaultRenderModel = new SphericalModel(mRenderer.getId());

        //Screen代表屏幕，这里默认单眼。
        BaseScreen mBaseScreen = new SingleScreen();
        //创建好这三个之后，调init方法。
        mRenderer.init(strategy, playerFactory, defaultRenderModel, mBaseScreen);

        //setRenderer方法把renderer传入。
        mSurfaceView.setRenderer(mRenderer);
        //设置回调
        final PlayerDelegate playerDelegate = mRenderer.getTextureHolder().getPlayerDelegate();
        // Playback starts automatically as soon as the player reports it is prepared, with no user
        // action.
        playerDelegate.setOnPreparedListener(new ISurfacePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(ISurfacePlayer player) {
                playerDelegate.start();
            }
        });
    }

    /**
     * Replaces any existing sticker under the shared "logo" id on the given model, then adds a new
     * one facing Vector3.NEG_Y. The seekbars are then moved to match the values passed in.
     */
    private void addLogo(double angle, float rotation, float alpha, RenderModel defaultRenderModel) {
        SphericalRenderModel sphericalRenderModel = (SphericalRenderModel) defaultRenderModel;
        // Both ids are "logo", so the remove call finds the sticker added by an earlier call.
        String uniqueId1 = "logo";
        //为移除logo，需设置同样的id，否则移除失败。
        sphericalRenderModel.getStickerManager().removeSticker(uniqueId1);

        String uniqueId = "logo";
        int resDrawableId = R.mipmap.logo_black_zh;
        //给defaultRenderModel设置logo
        //设置角度，旋转角度和透明度。
        ISticker stickerModel = StickerFactory.createSphericalSticker(this, mRenderer.getId(), resDrawableId, angle, Vector3.NEG_Y, rotation, alpha, true);
        sphericalRenderModel.getStickerManager().addSticker(uniqueId, stickerModel);
        // Assigned before the setProgress calls. Those calls fire onProgressChanged when the value
        // differs, and the handler skips its work while this field is null.
        mSphericalStickerModel = (SphericalStickerModel) stickerModel;
        mAngleSeekbar.setProgress((int) angle);
        mRotationSeekbar.setProgress((int) rotation);
        // Alpha is stored on the 0–100 bar: 1.0f becomes 100, and the alpha branch turns that back
        // into 1.0f.
        mAlphaSeekbar.setProgress((int) (alpha * 100));
    }

    /**
     * Only request code 101 is handled. OK with an empty URL returns silently, and any other
     * result code closes the activity. The model is chosen from the extras: "offset" with comment
     * "stereo" gives a parallax stitch model, "offset" alone gives a stitch model, and no offset
     * gives a plain spherical model.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 101) {
            if(resultCode == RESULT_OK) {
                String url = data.getStringExtra("data");
                if(TextUtils.isEmpty(url)) {
                    return;
                }

                mRenderer.getSourceManager().start(SourceFactory.create(url));
                RenderModel defaultRenderModel;
                if(data.getStringExtra("offset") != null) {//stitch
                    if(data.getStringExtra("comment") != null && data.getStringExtra("comment").equals("stereo")){
                        defaultRenderModel = new SphericalParallaxStitchModel(mRenderer.getId());
                    }else {
                        defaultRenderModel = new SphericalStitchModel(mRenderer.getId());
                    }
                } else {
                    defaultRenderModel = new SphericalModel(mRenderer.getId());
                }
                // Starts the logo at angle 50, rotation 90 and full opacity, which sets the
                // seekbars to 50, 90 and 100.
                addLogo(50, 90f, 1.0f, defaultRenderModel);

                //过程数据
                ExtraDataOperator.Data extraData = ExtraDataOperator.getInstace().getData(url);

                //渲染过程数据
                Quaternion quaternion = new CImageGyroController(extraData.getInfo().getGyro().getGyro()).getGyroQuaternion();
                // The gyro quaternion from the file's extra data becomes the post matrix, and its
                // Euler data becomes the pre matrix, both applied on the GL thread.
                defaultRenderModel.setPostMatrixOnGLThread(mRenderer, quaternion.toRotationMatrix());
                //复位事件
                ExtraDataOperator.Data.ExtraData.Euler euler = extraData.getExtraData().getEuler();
                Matrix4 mat = GestureController.getMatrixFromEuler(euler);
                defaultRenderModel.setPreMatrixOnGLThread(mRenderer, mat);

                /**
                 * 1 创建一个手势信息接受控制器
                 * 2 激活使用
                 * 3 配置参数
                 * 4 将控制器加入到渲染模块中
                 * **/
                GestureController controller = new GestureController(this, defaultRenderModel.getCamera());
                controller.setEnabled(true);
                controller.setHolders(defaultRenderModel);

                // The controller is keyed by its class's simple name.
                mRenderer.getControllerManager().addController(GestureController.class.getSimpleName(), controller);

                // 立即切换对象完成
                mRenderer.replaceRenderModel(defaultRenderModel, null);

            } else {
                finish();
            }
        }
    }

    /**
     * Pauses rendering after the base pause runs. The paused-flag guard makes repeated calls
     * harmless.
     */
    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
        renderPause();
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        renderResume();
    }

    /**
     * Acts only when currently paused, so consecutive resumes do not resume the player twice or
     * create extra wake locks. Passing false selects the PowerManager wake lock rather than the
     * window flag.
     */
    private void renderResume() {
        if(mRenderPause) {
            if (mRenderer != null && mRenderer.getTextureHolder().getPlayerDelegate() != null) {
                mRenderer.getTextureHolder().getPlayerDelegate().resume();// resume
            }
            acquireWakeLock(false);
            mRenderPause = false;
        }
    }

    /**
     * Mirrors renderResume: acts only when running, pauses the player if present, releases the
     * wake lock and sets the flag.
     */
    private void renderPause(){
        if(!mRenderPause) {
            if (mRenderer != null && mRenderer.getTextureHolder().getPlayerDelegate() != null) {
                mRenderer.getTextureHolder().getPlayerDelegate().pause();// pause
            }
            releaseWakeLock();
            mRenderPause = true;
        }
    }

    /**
     * The renderer is destroyed and nulled before the base teardown. Later pause and resume checks
     * then see null and skip the player calls.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        if (mRenderer != null) {
            mRenderer.onDestroy();
            mRenderer = null;
        }
        super.onDestroy();
    }

    /**
     * Holds only the most recent lock created by acquireWakeLock; each call overwrites it.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * useWindow true only adds FLAG_KEEP_SCREEN_ON and creates no lock. Otherwise a new
     * screen-bright wake lock is created each time. If the WAKE_LOCK permission is missing,
     * acquire throws SecurityException, which is caught and logged instead of crashing.
     */
    public void acquireWakeLock(boolean useWindow) {
        if (useWindow) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            final int LEVEL_AND_FLAGS = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
            mWakeLock = pm.newWakeLock(LEVEL_AND_FLAGS, "Insta360SDK");
            try {
                mWakeLock.acquire();
            } catch (SecurityException e) {
                Log.e("error", "You have to add\n\t<uses-permission android:name=\"android.permission.WAKE_LOCK\"/>\nto your AndroidManifest.xml !");
            }
        }
    }

    /**
     * Releases only a lock that is still held, so calling it twice, or before any acquire, does
     * nothing.
     */
    public void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
