/*
 * Runs a photo wall editor: it takes a list of photo paths, lets the user choose a layout
 * template, border, background and stickers, and exports the composed picture. A PhotoWallFragment
 * does the rendering and reports back through a listener. The activity keeps the chosen indices
 * and a mode enum that decides which bottom panel is visible. initData builds the data and
 * adapters and attaches the fragment; the first window focus then applies the first layout. The
 * background picker and image selector return through onActivityResult by request code, and export
 * ends the activity with a result code.
 */
package com.melsatra.insta360air.ui.photowall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.analytics.param.PhotoWallSaveParam;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.images_selector.ImagesSelectorActivity;
import com.melsatra.insta360air.service.AirFileManager;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.fragment.PhotoWallFragment;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.util.SystemUtils;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@LayoutId(R.layout.activity_photo_wall)
public class PhotoWallActivity extends BaseActivity {
    /**
     * Fragment-manager tag for the quit confirmation dialog.
     */
    private static final String DIALOG_PHOTO_WALL_QUIT = "dialog_photo_wall_quit";

    /**
     * Used for mBorderPosition's start value, the border adapter's preselection and the first
     * setPhotos call, so all three agree on the same border.
     */
    private static final int DEFAULT_BORDER_POSITION = 1;

    /**
     * True from initData until the first window focus, which then performs the first layout once.
     */
    private boolean isInit;

    /**
     * Which bottom panel is open. It stays null until initData opens the template or border panel.
     * updateUI switches on it, and switching on a null enum throws NullPointerException.
     */
    private Operate mCurrentOperate;

    @Bind(R.id.photo_wall_recyclerview)
    RecyclerView mRecyclerview;

    @Bind(R.id.photo_wall_template)
    TextView mTemplate;
    @Bind(R.id.photo_wall_border)
    TextView mBorder;
    @Bind(R.id.photo_wall_bg)
    TextView mPhotoWallBg;
    @Bind(R.id.photo_wall_sticker)
    TextView mSticker;
    @Bind(R.id.photo_wall_sticker_add)
    TextView mStickerAdd;
    @Bind(R.id.photo_wall_zoom_rotation)
    ImageView mPhotoZoomRotation;

    @Bind(R.id.photo_wall_frame_view)
    FrameLayout mPhotoFrameView;

    @Bind(R.id.photo_wall_save)
    TextView mPhotoWallSave;

    /**
     * Photo paths on the wall; entries are removed when their sticker is closed and replaced in
     * place on replace. The count picks the templates.
     */
    private ArrayList<String> mPhotoPaths;

    private String[] mBorderPaths;

    private List<String> mBackgroundPaths;

    /**
     * Template icons, kept parallel to mRankModes by generateTemplateData.
     */
    private int[] mTemplateImageIds;

    /**
     * Layouts for the current photo count; mTemplatePosition indexes into it.
     */
    private PhotoWallAlgorithm.RankMode mRankModes[];

    private PhotoWallTemplateAndBorderAdapter mTemplateAdapter;

    private PhotoWallTemplateAndBorderAdapter mBorderAdapter;

    private PhotoWallFragment mPhotoWallFragment;

    /**
     * Last sticker geometry the fragment reported; the touch listener reads its center.
     */
    private PhotoWallFragment.StickerInfo mStickerInfo;

    /**
     * Starts at 0 to match the first setPhotos(0, ...), and can become -1 after a photo is
     * removed.
     */
    private int mTemplatePosition;

    private int mBorderPosition = DEFAULT_BORDER_POSITION;

    /**
     * Index into mBackgroundPaths; 0 matches the background given to the fragment in initData.
     */
    private int mPhotoWallBgPosition;

    /**
     * Latest image selector result; only its first entry is used.
     */
    private ArrayList<String> mResults = new ArrayList<>();

    @Override
    protected void initUI() {
    }

    @Override
    protected void initData() {
        isInit = true;
        // The launching intent must carry a "photo_paths" list. Without any extras, getExtras()
        // returns null and this line throws.
        mPhotoPaths = getIntent().getExtras().getStringArrayList("photo_paths");
        mRecyclerview.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(),
                LinearLayoutManager.HORIZONTAL,
                false));

        //init template
        mRankModes = PhotoWallAlgorithm.getRankMode(mPhotoPaths.size());

        //init border
        mBorderPaths = PhotoWallUtils.mBorderPaths;
        mBackgroundPaths = PhotoWallUtils.mBackgroundPaths;
        int[] borderImageIds = PhotoWallUtils.mBorderImageIds;
        // For a single photo, generateTemplateData leaves this null; the template tab is hidden in
        // that case, so its adapter is never shown.
        mTemplateImageIds = null;

        // This must run before the adapter is built, because the adapter receives the array.
        generateTemplateData();
        mTemplateAdapter = new PhotoWallTemplateAndBorderAdapter(mTemplateImageIds, new TemplateItemOnClickListener());
        mBorderAdapter = new PhotoWallTemplateAndBorderAdapter(borderImageIds, DEFAULT_BORDER_POSITION, new BorderItemOnClickListener());

        //default selected template or border
        if (mPhotoPaths.size() > 1) {
            // mCurrentOperate is still null, so the toggle enters TEMPLATE and installs the
            // template adapter.
            onPhotoWallTemplateClicked();
        } else {
            // With one photo there is nothing to arrange, so the template tab is hidden and the
            // border panel opens instead.
            mTemplate.setVisibility(View.GONE);
            onPhotoWallBorderClicked();
        }

        //initPhotoWall
        mPhotoWallFragment = new PhotoWallFragment();
        Bundle bundle = new Bundle();
        // The fragment starts on the first background, matching mPhotoWallBgPosition's start value
        // of 0.
        bundle.putString("pano_fragment_source_file_path", mBackgroundPaths.get(0));
        mPhotoWallFragment.setArguments(bundle);
        mPhotoWallFragment.setPhotoWallFragmentListener(new PhotoWallFragment.IPhotoWallFragmentListener() {
            @Override
            public void onGestureDown() {
                // A new gesture hides the selection frame until the fragment reports sticker
                // geometry again.
                mPhotoFrameView.setVisibility(View.GONE);
            }

            @Override
            public void onSetPhotosFinish() {
                // Closes the loading dialog that setPhotos opened; onSetFrameFinish does the same
                // for a border change.
                dismissLoadingDialog();
            }

            @Override
            public void onSetFrameFinish() {
                dismissLoadingDialog();
            }

            @Override
            public void onStickerRectCalculated(PhotoWallFragment.StickerInfo stickerInfo) {
                // Each sticker geometry callback stores the latest info and moves the frame
                // overlay to match it.
                mStickerInfo = stickerInfo;
                updateStickerFrameView(mStickerInfo);
            }

            @Override
            public void onStickerChangedForUserGesture(PhotoWallFragment.StickerInfo stickerInfo) {
                mStickerInfo = stickerInfo;
                updateStickerFrameView(mStickerInfo);
            }

            @Override
            public void onStickerSelected(PhotoWallFragment.StickerInfo stickerInfo) {
                mStickerInfo = stickerInfo;
                updateStickerFrameView(mStickerInfo);
            }

            @Override
            public void onStickerCenterChanged(PhotoWallFragment.StickerInfo stickerInfo) {
                mStickerInfo = stickerInfo;
                updateStickerFrameView(mStickerInfo);
            }

            @Override
            public void onStickerAngleChanged(PhotoWallFragment.StickerInfo stickerInfo) {
                mStickerInfo = stickerInfo;
                updateStickerFrameView(mStickerInfo);
            }

            @Override
            public void onStickerRotationChanged(PhotoWallFragment.StickerInfo stickerInfo) {
                mStickerInfo = stickerInfo;
                updateStickerFrameView(mStickerInfo);
            }

            @Override
            public void onStickerExported(String path, int errorCode) {
                // An errorCode of 0 means the export succeeded: the file is registered, its path
                // is returned with result 1014, and analytics are counted. Any other code returns
                // 1015. The activity finishes in both cases.
                if (errorCode == 0) {
                    AirFileManager.getInstance().addFile("panorama", path);
                    Intent intent = new Intent();
                    intent.putExtra("pano_fragment_source_file_path", path);
                    setResult(1014, intent);
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PHOTO_WALL_PAGE_SAVE_SUCCESS);
                    PhotoWallSaveParam param = new PhotoWallSaveParam();
                    param.mPhotoCount = mPhotoWallFragment.getPhotoCount();
                    param.mStickerCount = mPhotoWallFragment.getStickerCount();
                    // The analytics lookup uses the current positions. mTemplatePosition can be -1
                    // after a sticker removal, and then no template name is recorded.
                    if (mTemplatePosition >= 0 && mTemplatePosition < mRankModes.length) {
                        param.mTemplate = mRankModes[mTemplatePosition].getName();
                    }
                    // The background and border positions index their lists directly.
                    param.mBackground = mBackgroundPaths.get(mPhotoWallBgPosition);
                    param.mBorder = mBorderPaths[mBorderPosition];
                    ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.PHOTO_WALL_PAGE_CLICK_SAVE_BTN, param.toMap());
                } else {
                    setResult(1015);
                }
                finish();
            }
        });
        // commitNow attaches the fragment before initData returns, so it exists when the first
        // focus calls setPhotos.
        getSupportFragmentManager().beginTransaction().replace(R.id.photo_wall_fragment_container, mPhotoWallFragment).commitNow();

        // Drags on the handle scale and rotate the selected sticker through
        // PhotoTouchZoomListener.
        mPhotoZoomRotation.setOnTouchListener(new PhotoTouchZoomListener());
    }

    @Override
    public void onBackPressed() {
        // Confirming returns result 1013 and finishes; cancelling keeps the editor open. The
        // on-screen back button also comes here.
        new AirConfirmDialog()
                .setTitle(-1)
                .setIcon(R.mipmap.all_ic_problem)
                .setTitle(R.string.photo_wall_dailog_back)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        setResult(1013);
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })
                .show(getSupportFragmentManager(), DIALOG_PHOTO_WALL_QUIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The codes match the startActivityForResult calls below: 1019 for the background picker,
        // 1020 to add a sticker and 1021 to replace one. Results other than RESULT_OK are ignored.
        switch (requestCode) {
            case 1019:
                if (resultCode == Activity.RESULT_OK) {
                    // The index defaults to 0 when the extra is missing.
                    int position = data.getIntExtra("backgroundPosition", 0);
                    mPhotoWallBgPosition = position;
                    mPhotoWallFragment.setBackground(mBackgroundPaths.get(position));
                }
                break;
            case 1020:
                if (resultCode == Activity.RESULT_OK) {
                    mResults = data.getStringArrayListExtra("selector_results");
                    // A new sticker is framed with the first border path, whatever border is
                    // currently selected.
                    mPhotoWallFragment.attachSticker(mResults.get(0), mBorderPaths[0]);
                }
                break;
            case 1021:
                if (resultCode == Activity.RESULT_OK) {
                    mResults = data.getStringArrayListExtra("selector_results");
                    // replaceSticker returns the old image path. If that path was a wall photo,
                    // the new path takes its index, so a later template change lays out the new
                    // image in the same slot.
                    String oldPath = mPhotoWallFragment.replaceSticker(mResults.get(0));
                    if (oldPath != null && mPhotoPaths.contains(oldPath)) {
                        mPhotoPaths.set(mPhotoPaths.indexOf(oldPath), mResults.get(0));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The isInit check limits this to the first focus gain; later gains, such as returning
        // from a picker, do not reset the layout.
        if (hasFocus && isInit) {
            isInit = false;
            updateUI();
            setPhotos(0, DEFAULT_BORDER_POSITION);
        }
    }

    @Override
    protected void onDestroy() {
        mPhotoWallFragment.setPhotoWallFragmentListener(null);
        super.onDestroy();
    }

    /**
     * Clears all four tab highlights, then highlights the tab for the current mode and shows
     * either the list or the add-sticker button.
     */
    private void updateUI() {
        mTemplate.setSelected(false);
        mBorder.setSelected(false);
        mPhotoWallBg.setSelected(false);
        mSticker.setSelected(false);
        switch (mCurrentOperate) {
            case NONE:
                mRecyclerview.setVisibility(View.GONE);
                mStickerAdd.setVisibility(View.GONE);
                break;
            case TEMPLATE:
                mTemplate.setSelected(true);
                mRecyclerview.setVisibility(View.VISIBLE);
                mStickerAdd.setVisibility(View.GONE);
                break;
            case BORDER:
                mRecyclerview.setVisibility(View.VISIBLE);
                mStickerAdd.setVisibility(View.GONE);
                mBorder.setSelected(true);
                break;
            case STICKER:
                mSticker.setSelected(true);
                mRecyclerview.setVisibility(View.GONE);
                mStickerAdd.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // With one photo or none, the template tab stays hidden and its list never shows, even in
        // TEMPLATE mode.
        if (mPhotoPaths.size() <= 1) {
            mTemplate.setVisibility(View.GONE);
            if (mCurrentOperate == Operate.TEMPLATE) {
                mRecyclerview.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.photo_wall_template)
    public void onPhotoWallTemplateClicked() {
        // Tapping the open tab again closes it. The adapter is swapped only when entering the
        // mode.
        if (mCurrentOperate != Operate.TEMPLATE) {
            mRecyclerview.setAdapter(mTemplateAdapter);
            mCurrentOperate = Operate.TEMPLATE;
        } else {
            mCurrentOperate = Operate.NONE;
        }
        updateUI();
    }

    @OnClick(R.id.photo_wall_border)
    public void onPhotoWallBorderClicked() {
        if (mCurrentOperate != Operate.BORDER) {
            mRecyclerview.setAdapter(mBorderAdapter);
            mCurrentOperate = Operate.BORDER;
        } else {
            mCurrentOperate = Operate.NONE;
        }
        updateUI();
    }

    @OnClick(R.id.photo_wall_bg)
    public void onPhotoWallBgClicked() {
        // Closes any open panel before leaving for the picker.
        mCurrentOperate = Operate.NONE;
        updateUI();
        Intent intent = new Intent(this, PhotoWallBackgroundActivity.class);
        // The picker receives the current index; its choice returns under 1019.
        intent.putExtra("backgroundPosition", mPhotoWallBgPosition);
        startActivityForResult(intent, 1019);
    }

    @OnClick(R.id.photo_wall_sticker)
    public void onPhotoWallStickerClicked() {
        if (mCurrentOperate != Operate.STICKER) {
            mCurrentOperate = Operate.STICKER;
        } else {
            mCurrentOperate = Operate.NONE;
        }
        updateUI();
    }

    @OnClick(R.id.photo_wall_save)
    public void onSaveClicked() {
        if (mPhotoWallFragment != null) {
            // The button stays disabled for the rest of the activity's life, since
            // onStickerExported finishes it.
            mPhotoWallSave.setEnabled(false);
            mPhotoWallFragment.export(getNewPhotoWallPath());
        }
    }

    @OnClick(R.id.photo_wall_sticker_add)
    public void onStickerAddClicked() {
        openImageSelector(1020);
    }

    @OnClick(R.id.photo_wall_close)
    public void onPhotoWallCloseClicked() {
        // removeSticker returns the removed image's path, or null, in which case nothing changes.
        String resPath = mPhotoWallFragment.removeSticker();
        if (resPath != null) {
            if (mPhotoPaths.contains(resPath)) {
                mPhotoPaths.remove(mPhotoPaths.indexOf(resPath));
                // If no photos remain, the templates are not rebuilt.
                if (mPhotoPaths.size() > 0) {
                    generateTemplateData();
                    if (mTemplatePosition != -1) {
                        // The old layout is read before mRankModes is replaced, because it is
                        // matched by name in the new array.
                        PhotoWallAlgorithm.RankMode oldRankMode = mRankModes[mTemplatePosition];
                        mRankModes = PhotoWallAlgorithm.getRankMode(mPhotoPaths.size());
                        // The loop keeps the same layout if it still exists. For example, if the
                        // old name sits at index 2 of the new array, indices 0 and 1 set -1 and
                        // index 2 sets 2 and breaks; with no match, the position ends at -1.
                        for (int i = 0; i < mRankModes.length; i++) {
                            if (mRankModes[i].getName().equals(oldRankMode.getName())) {
                                mTemplatePosition = i;
                                break;
                            } else {
                                mTemplatePosition = -1;
                            }
                        }
                    } else {
                        mRankModes = PhotoWallAlgorithm.getRankMode(mPhotoPaths.size());
                    }
                    // The adapter gets the new icons and the kept or -1 selection.
                    mTemplateAdapter.setDataAndPosition(mTemplateImageIds, mTemplatePosition);
                }
            }
            // The frame belonged to the removed sticker, so it is hidden.
            mPhotoFrameView.setVisibility(View.GONE);
            updateUI();
        }
    }

    @OnClick(R.id.photo_wall_replace)
    public void onPhotoWallReplaceClicked() {
        openImageSelector(1021);
    }

    @OnClick(R.id.photo_wall_back)
    public void onBackClicked() {
        onBackPressed();
    }

    private void setPhotos(int rankModePosition, int framePosition) {
        // onSetPhotosFinish closes this dialog.
        showLoadingDialog();
        // Both positions index their arrays directly, so they must be in range.
        mPhotoWallFragment.setPhotos(mPhotoPaths, mRankModes[rankModePosition], mBorderPaths[framePosition]);
        mPhotoFrameView.setVisibility(View.GONE);
    }

    private void openImageSelector(int requestCode) {
        Intent intent = new Intent(this, ImagesSelectorActivity.class);
        // Allows one image with minimum size 3000 and no camera entry. The result returns under
        // the given request code.
        intent.putExtra("selector_max_image_number", 1);
        intent.putExtra("selector_min_image_size", 3000);
        intent.putExtra("selector_show_camera", false);
        startActivityForResult(intent, requestCode);
    }

    private void updateStickerFrameView(PhotoWallFragment.StickerInfo stickerInfo) {
        if (stickerInfo != null) {
            // The frame surrounds the sticker with a margin on every side. If dp2px returned 45, a
            // 200x100 sticker at (50, 80) would get a 290x190 frame with margins 5 and 35.
            int padding = SystemUtils.dp2px(15f);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPhotoFrameView.getLayoutParams();
            params.width = stickerInfo.mWidth + padding * 2;
            params.height = stickerInfo.mHeight + padding * 2;
            params.leftMargin = (int) stickerInfo.mX - padding;
            params.topMargin = (int) stickerInfo.mY - padding;
            mPhotoFrameView.setVisibility(View.VISIBLE);
            mPhotoFrameView.setRotation(stickerInfo.mRotation);
            mPhotoFrameView.requestLayout();
        }
    }

    private void generateTemplateData() {
        // For one photo this leaves the current array unchanged, because case 1 assigns nothing.
        switch (mPhotoPaths.size()) {
            case 1:
                break;
            case 2:
                mTemplateImageIds = new int[]{R.mipmap.wall_ic_photoslayout22, R.mipmap.wall_ic_photoslayout21};
                break;
            case 3:
                mTemplateImageIds = new int[]{R.mipmap.wall_ic_photoslayout32, R.mipmap.wall_ic_photoslayout31, R.mipmap.wall_ic_photoslayout33};
                break;
            default:
                // From four photos up, the icon set depends only on parity: for example, 4 or 6
                // use the 41/42/43 icons, and 5 uses the 32/31/33 icons.
                if (mPhotoPaths.size() % 2 == 0) {
                    mTemplateImageIds = new int[]{R.mipmap.wall_ic_photoslayout, R.mipmap.wall_ic_photoslayout41, R.mipmap.wall_ic_photoslayout42, R.mipmap.wall_ic_photoslayout43};
                } else {
                    mTemplateImageIds = new int[]{R.mipmap.wall_ic_photoslayout, R.mipmap.wall_ic_photoslayout32, R.mipmap.wall_ic_photoslayout31, R.mipmap.wall_ic_photoslayout33};
                }
                break;
        }
    }

    /**
     * Choosing a template re-lays out every photo with the current border.
     */
    private class TemplateItemOnClickListener implements PhotoWallTemplateAndBorderAdapter.IOnItemClickListener {
        @Override
        public void onItemClick(int position) {
            mTemplatePosition = position;
            setPhotos(mTemplatePosition, mBorderPosition);
        }
    }

    /**
     * Choosing a border changes only the frame; the onSetFrameFinish callback closes the dialog.
     */
    private class BorderItemOnClickListener implements PhotoWallTemplateAndBorderAdapter.IOnItemClickListener {
        @Override
        public void onItemClick(int position) {
            showLoadingDialog();
            mBorderPosition = position;
            mPhotoWallFragment.setBorder(mBorderPaths[mBorderPosition]);
            mPhotoFrameView.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a drag on the handle into sticker scale and rotation, measured against the sticker
     * center in raw screen coordinates. mStickerInfo must be set before the first touch.
     */
    private class PhotoTouchZoomListener implements View.OnTouchListener {
        private double mPrevDist;
        private double mPrevSlope;
        private int mAngle;
        private int mRotation;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // A touch-down records the baseline distance and direction from the center, plus
                // the fragment's current angle and rotation.
                case MotionEvent.ACTION_DOWN:
                    mPrevDist = spacing(event);
                    mPrevSlope = Math.atan2(event.getRawY() - mStickerInfo.mCenterY, event.getRawX() - mStickerInfo.mCenterX);
                    mAngle = mPhotoWallFragment.getAngle();
                    mRotation = mPhotoWallFragment.getRotation();
                    break;
                case MotionEvent.ACTION_MOVE:
                    zoom(event);
                    rotation(event);
                    break;
                default:
                    break;
            }
            // Returning true consumes the touch-down, so the view keeps receiving the MOVE events
            // of the gesture.
            return true;
        }

        /**
         * Returns the straight-line distance from the touch point to the sticker center.
         */
        public double spacing(MotionEvent event) {
            double x = 0;
            double y = 0;
            try {
                x = mStickerInfo.mCenterX - event.getRawX();
                y = mStickerInfo.mCenterY - event.getRawY();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return Math.sqrt(x * x + y * y);
        }

        /**
         * Scales the stored angle by the distance ratio. For example, an angle of 90 with the
         * distance going from 100 to 150 gives 135; at 250 it would give 225, which is capped at
         * 180.
         */
        private void zoom(MotionEvent event) {
            double dist = spacing(event);
            double radio = dist / mPrevDist;
            double angle = mAngle * radio;
            if (angle > 180) {
                angle = 180;
            }
            mPhotoWallFragment.setStickerAngle((int) (angle));
        }

        /**
         * Adds the change in direction around the center to the rotation captured at touch-down.
         * For example, going from 0 to 90 degrees with a start rotation of 10 sets 100.
         */
        private void rotation(MotionEvent event) {
            double slope = Math.atan2(event.getRawY() - mStickerInfo.mCenterY, event.getRawX() - mStickerInfo.mCenterX);
            double angle = Math.toDegrees(slope);
            double prevAngle = Math.toDegrees(mPrevSlope);
            double delAngle = angle - prevAngle;
            mPhotoWallFragment.setStickerRotation((int) (mRotation + delAngle));
        }
    }

    /**
     * The bottom panel state that updateUI renders.
     */
    public enum Operate {
        NONE,
        TEMPLATE,
        BORDER,
        STICKER,
    }

    /**
     * Builds a file path of the form <capture folder>PHOTOWALL_IMG_<timestamp>.jpg.
     */
    public String getNewPhotoWallPath() {
        return getCaptureFolder() + "PHOTOWALL_IMG_" + getTimestamp() + ".jpg";
    }

    private String getTimestamp() {
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        // The timestamp is year, month and day, then hours, minutes and seconds, then
        // milliseconds, separated by underscores, so repeated saves get distinct names.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(ts);
    }

    private String getCaptureFolder() {
        // Creates the folder under the current storage path if it does not exist yet.
        String captureFolder = SystemUtils.getCurrentStoragePath() + "/Insta360Air/galleryOriginal/";
        File file = new File(captureFolder);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return captureFolder;
    }
}
