/*
 * Lets the user pick the logo overlay drawn on a sample preview image: they choose a logo type
 * and, for the custom type, import, delete and tune images. Clicks in the two lists, the buttons
 * and the three seek bars change mLogoType, isEditMode, mAngle, mRotation and mAlpha, then call
 * updateUI. updateUI rebuilds the lists, toggles the panels and pushes the values to the preview
 * fragment. Seek-bar edits stay local until Apply writes them to AirLogoManager and AppValue, and
 * going back in edit mode discards them. Importing runs a system picker (request 1000), then UCrop
 * inside CropActivity, and the cropped result becomes the new current custom logo.
 */
package com.melsatra.insta360air.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.model.setting.Logo;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.service.AirLogoManager;
import com.melsatra.insta360air.ui.adapter.LogoAdapter;
import com.melsatra.insta360air.ui.adapter.LogoTypeAdapter;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.fragment.BasicPreviewFragment;
import com.melsatra.insta360air.ui.fragment.ChooseLogoFragment;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.UIKit;
import com.melsatra.insta360air.widget.HeaderBar;
import com.melsatra.insta360air.widget.dialog.CommonConfirmDialog;
import com.yalantis.ucrop.UCrop;

import discreteseekbar.DiscreteSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@LayoutId(R.layout.activity_choose_logo)
public class ChooseLogoActivity extends BaseActivity implements DiscreteSeekBar.OnProgressChangeListener{

    /**
     * Cap on stored custom logos, checked before the picker opens; the import placeholder row does
     * not count toward it.
     */
    private static final int MAX_LOGO_NUM = 10;

    @Bind(R.id.logoRecyclerView)
    RecyclerView mLogoRecyclerView;
    @Bind(R.id.logoTypeRecyclerView)
    RecyclerView mLogoTypeRecyclerView;

    @Bind(R.id.seekbar_angle)
    DiscreteSeekBar mAngleSeekbar;
    @Bind(R.id.seekbar_rotation)
    DiscreteSeekBar mRotationSeekbar;
    @Bind(R.id.seekbar_alpha)
    DiscreteSeekBar mAlphaSeekbar;

    @Bind(R.id.tv_angle)
    TextView mTvAngle;
    @Bind(R.id.tv_rotation)
    TextView mTvRotation;
    @Bind(R.id.tv_alpha)
    TextView mTvAlpha;

    @Bind(R.id.ibtn_delete)
    ImageButton mIbtnDelete;
    @Bind(R.id.ibtn_edit)
    ImageButton mIbtnEdit;

    @Bind(R.id.ll_choose_pannel)
    LinearLayout mLlChoosePannel;
    @Bind(R.id.rl_edit_pannel)
    LinearLayout mRlEditPannel;

    @Bind(R.id.rl_edit_mode)
    RelativeLayout mRlEditMode;
    @Bind(R.id.tv_apply)
    TextView mTvApply;
    @Bind(R.id.iv_cover)
    ImageView mIvCover;

    @Bind(R.id.headerBar)
    HeaderBar mHeaderBar;

    @Bind(R.id.tv_no_custom_tip)
    TextView mTvNoCustomTip;

    /**
     * True while the adjust panel with the seek bars and Apply is shown; a finished crop or the
     * edit button sets it, Apply or back clears it.
     */
    private boolean isEditMode = false;

    private AirLogoManager mAirLogoManager;
    private boolean mIsInit;

    /**
     * Type whose logos fill the lower list; it starts as NONE and initData replaces it from the
     * LOGO_TYPE setting.
     */
    private Logo.LogoType mLogoType = Logo.LogoType.NONE;
    private LogoAdapter mLogoAdapter;
    private LogoTypeAdapter mLogoTypeAdapter;

    /**
     * Working edit values: mAngle is half the angle bar's progress, mRotation equals the rotation
     * progress and is displayed minus 180 degrees, and mAlpha is the alpha progress over 100 (75
     * gives 0.75).
     */
    private int mAngle;
    private int mRotation;
    private float mAlpha;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1000 is the image picker started from the import item; the picked Uri is handed
        // to UCrop, which saves a PNG at quality 100 with bottom controls hidden and free-style
        // cropping off.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                //用UCrop主要用于剪裁图片
                UCrop.Options options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                options.setCompressionQuality(100);
                options.setHideBottomControls(true);
                options.setFreeStyleCropEnabled(false);
                UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), ""))).withOptions(options);
                // The UCrop intent is redirected to CropActivity, and its result comes back to
                // this method under UCrop.REQUEST_CROP.
                startActivityForResult(uCrop.getIntent(ChooseLogoActivity.this).setClass(ChooseLogoActivity.this, CropActivity.class), UCrop.REQUEST_CROP);
            }
        }

        //剪裁成功后将Logo显示
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            // The cropped file path comes from the custom_logo_path extra. Angle, rotation and
            // alpha default to 50, 0 and 1.0 unless Apply has stored values under these keys, so
            // each new logo starts from the last applied settings.
            Logo logo = new Logo(
                    Logo.LogoType.CUSTOM, data.getStringExtra("custom_logo_path"),
                    AppValue.getAsInt("LOGO_ANGLE", 50),
                    AppValue.getAsInt("LOGO_ROTATION", 0),
                    AppValue.getAsFloat("LOGO_ALPAH", 1.0F));
            //在导入图片时给图片设置初始值
            mAirLogoManager.addCustomLogo(logo);
            mAirLogoManager.setCurrentLogo(logo);
            // 重置编辑变量
            updateCustomLogoAttribute(logo);
            isEditMode = true;
            // The user lands straight in the adjust panel for the new logo, and passing true also
            // makes the fragment call setLogoDefault.
            updateUI(true);
        }
    }

    @Override
    protected void initUI() {
        // The shared manager holds the logo lists and the current logo; initData and every handler
        // read it from this field.
        mAirLogoManager = AirLogoManager.getInstance();
        final ChooseLogoFragment fragment = new ChooseLogoFragment();
        fragment.setArguments(new Bundle());
        // The sample image is played only after the fragment reports it is ready, not right after
        // the transaction below is committed.
        fragment.setBasicPreviewFragmentReadyListener(new BasicPreviewFragment.IBasicPreviewFragmentReadyListener() {
            @Override
            public void onFragmentReady() {
                fragment.playSource("Assets://meta/choose_logo_sample.jpg");
            }
        });

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.choose_logo_fragment_container, fragment)
                .commit();

        mLogoAdapter = new LogoAdapter(this, mLogoRecyclerView);
        mLogoAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                Logo logo = mLogoAdapter.getItem(position);
                if (mLogoType == Logo.LogoType.CUSTOM) {
                    // In the custom list, position 0 is the placeholder that updateUI puts in
                    // front, so real custom logos start at position 1.
                    if (position == 0) {
                        //导入本地图片
                        List<Logo> logoList = mAirLogoManager.getLogoList(Logo.LogoType.CUSTOM);
                        // With 10 custom logos already stored, a toast appears instead of the
                        // picker; the add-logo event below is counted either way.
                        if(logoList.size() >= MAX_LOGO_NUM) {
                            toast(getString(R.string.custom_logo_max));
                        } else {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            startActivityForResult(Intent.createChooser(intent, ""), 1000);
                        }
                        ARVAnalytics.count(ChooseLogoActivity.this, AnalyticsEvent.LOGO_CHOOSE_PAGE_ADD_LOGO);
                    } else {
                        // 选择自定义logo
                        mAirLogoManager.setCurrentLogo(logo);
                        updateCustomLogoAttribute(logo);
                        // Picking a custom logo loads its stored values into the working fields
                        // before the refresh, which also resets the preview logo.
                        updateUI(true);
                    }
                } else {
                    // 选择内置logo
                    mAirLogoManager.setCurrentLogo(logo);
                    // Built-in logos leave the working values untouched.
                    updateUI(true);
                }

                // Every click is counted with its list position, the import item included.
                Map<String, String> map = new HashMap<>();
                map.put("logo", "" + position);
                ARVAnalytics.count(application, AnalyticsEvent.SETTING_PAGE_CLICK_CHANGE_LOGO_COMPLETE_BTN, map);
            }
        });
        mLogoRecyclerView.setAdapter(mLogoAdapter);
        mLogoRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        mLogoTypeAdapter = new LogoTypeAdapter(this, mLogoTypeRecyclerView);
        mLogoTypeAdapter.setOnRVItemClickListener(new BGAOnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                // Works only because initData fills the type list with LogoType.values() in
                // declaration order, so the position equals the enum ordinal. The choice is
                // persisted, and false keeps the preview logo as it is.
                mLogoType = Logo.LogoType.values()[position];
                AppValue.set("LOGO_TYPE", mLogoType.toString());
                updateUI(false);

            }
        });
        mLogoTypeRecyclerView.setAdapter(mLogoTypeAdapter);
        mLogoTypeRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        mAngleSeekbar.setOnProgressChangeListener(this);
        mRotationSeekbar.setOnProgressChangeListener(this);
        mAlphaSeekbar.setOnProgressChangeListener(this);

        mHeaderBar.setOnBackPressedListener(new HeaderBar.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                goBack();
            }
        });
    }

    @Override
    protected void initData() {
        // Marks the first full refresh as pending; onWindowFocusChanged runs it and clears the
        // flag.
        mIsInit = true;
        // With no stored type, a default is chosen and saved under LOGO_TYPE, so later launches
        // take the valueOf branch.
        String type = AppValue.get("LOGO_TYPE");
        if(type == null) {
            if("GooglePlay".equals("GooglePlay")) {
                mLogoType = Logo.LogoType.NONE;
            } else {
                //TODO 待提取常量
                if(AirLanguageManager.getInstance().isCurrentLanguage("中文")) {
                    mLogoType = Logo.LogoType.INSTA;
                } else {
                    mLogoType = Logo.LogoType.NONE;
                }
            }
            AppValue.set("LOGO_TYPE", mLogoType.toString());

        } else {
            // A stored name that matches no LogoType makes valueOf throw.
            mLogoType = Logo.LogoType.valueOf(type);
        }

        // Keeps declaration order, which the type click handler relies on to map a position back
        // to a type.
        List<Logo.LogoType> logoTypeList = new ArrayList<>();
        for (int i = 0; i < Logo.LogoType.values().length; i++) {
            logoTypeList.add((Logo.LogoType.values()[i]));
        }
        // Needs initUI to have run first, because mLogoTypeAdapter and mAirLogoManager are created
        // there.
        mLogoTypeAdapter.setData(logoTypeList);

        // Seeds the working edit values from the current logo before the first updateUI shows
        // them.
        Logo logo = mAirLogoManager.getCurrentLogo();
        mAngle = logo.getAngle();
        mRotation = logo.getRotation();
        mAlpha = logo.getAlpha();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain after initData triggers the full refresh with a logo reset;
        // later focus changes, such as returning from the picker, do nothing here.
        if(mIsInit && hasFocus) {
            mIsInit = false;
            updateUI(true);
        }
    }

    /**
     * Redraws the screen from mLogoType, isEditMode and the three working values, and resetLogo
     * only decides whether the fragment's setLogoDefault is called. The custom type shows delete
     * and edit when at least one logo is stored, otherwise it shows the no-logo tip instead.
     */
    private void updateUI(boolean resetLogo) {
        switch (mLogoType) {
            case CUSTOM:
                if(mAirLogoManager.getLogoList(Logo.LogoType.CUSTOM).size() > 0) {
                    UIKit.setVisible(mIbtnDelete, true);
                    UIKit.setVisible(mIbtnEdit, true);
                    UIKit.setVisible(mTvNoCustomTip, false);
                } else {
                    UIKit.setVisible(mIbtnDelete, false);
                    UIKit.setVisible(mIbtnEdit, false);
                    UIKit.setVisible(mTvNoCustomTip, true);
                }
                break;
            case NONE:
            case INSTA:
                UIKit.setVisible(mIbtnDelete, false);
                UIKit.setVisible(mIbtnEdit, false);
                UIKit.setVisible(mTvNoCustomTip, false);
                break;
        }

        // update logo list
        List<Logo> logoList = mAirLogoManager.getLogoList(mLogoType);
        // The custom list gets an extra placeholder Logo at index 0, which the item click handler
        // treats as the import button.
        if(mLogoType == Logo.LogoType.CUSTOM) {
            List<Logo> newlogoList = new ArrayList<>();
            newlogoList.add(new Logo(Logo.LogoType.CUSTOM, ""));
            newlogoList.addAll(logoList);
            mLogoAdapter.setData(newlogoList);
        } else {
            mLogoAdapter.setData(logoList);
        }
        mLogoAdapter.notifyDataSetChanged();
        mLogoTypeAdapter.notifyDataSetChanged();

        // 获取RV第一个可见的View对应的Position
        int firstLogoPosition = ((LinearLayoutManager)mLogoRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastLogoPosition = ((LinearLayoutManager)mLogoRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        // 当前Logo是第几个
        int logoPosition = logoList.indexOf(mAirLogoManager.getCurrentLogo()) + 1;  // +1是因为添加本地图片按钮也要算进去
        // indexOf returns -1 when the current logo is not in this list, which gives position 0.
        // The list scrolls only when the target lies outside the visible range, for example
        // position 6 while items 0 to 3 are visible.
        if (logoPosition < firstLogoPosition || logoPosition > lastLogoPosition) {
            mLogoRecyclerView.scrollToPosition(logoPosition);
        }

        // show or hide panel
        UIKit.setVisible(mLlChoosePannel, !isEditMode);
        UIKit.setVisible(mRlEditPannel, isEditMode);
        UIKit.setVisible(mTvApply, isEditMode);
        mHeaderBar.setTitle(StrKit.getString(isEditMode ? R.string.adjust_logo : R.string.logo_choose));

        // reset seekbar and text
        mTvAngle.setText((mAngle * 2) + "%");
        // Rotation is displayed offset by 180, so progress 180 reads 0° and the default 0 reads
        // -180°.
        mTvRotation.setText((mRotation - 180) + "°");
        mTvAlpha.setText(((int)(mAlpha * 100)) + "%");
        // The angle bar runs at twice mAngle, so 50 sets progress 100 and reads 100%;
        // onProgressChanged halves it back.
        mAngleSeekbar.setProgress(mAngle * 2);
        mRotationSeekbar.setProgress(mRotation);
        mAlphaSeekbar.setProgress((int)(mAlpha * 100));


        ChooseLogoFragment fragment = (ChooseLogoFragment) getSupportFragmentManager().findFragmentById(R.id.choose_logo_fragment_container);
        if(fragment != null) {
            // The preview gets scaled values: the angle times 0.65, truncated (50 gives 32), and
            // the alpha as a whole number from 0 to 100.
            fragment.setLogoAngle((int)(mAngle * 0.65));
            fragment.setLogoRotation(mRotation);
            fragment.setLogoAlpha((int)(mAlpha * 100));
            if(resetLogo) {
                fragment.setLogoDefault();
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Shared by the header back button and system back. In edit mode it leaves the adjust panel
     * and drops unapplied seek-bar values by reloading them from the current logo; otherwise it
     * closes the activity.
     */
    private void goBack() {
        if(isEditMode) {
            isEditMode = false;
            // 取消编辑，恢复编辑的变量
            Logo logo = mAirLogoManager.getCurrentLogo();
            mAngle = logo.getAngle();
            mRotation = logo.getRotation();
            mAlpha = logo.getAlpha();
            updateUI(false);
        } else {
            finish();
        }
    }

    private void updateCustomLogoAttribute(Logo logo) {
        mAngle = logo.getAngle();
        mRotation = logo.getRotation();
        mAlpha = logo.getAlpha();
    }

    @OnClick(R.id.ibtn_delete)
    public void onDeleteListener(View view) {
        // Only a custom current logo can be deleted. The confirm callback rereads the current logo
        // when it fires, and cancel changes nothing.
        if(mAirLogoManager.getCurrentLogo().isCustomLogo()) {
            CommonConfirmDialog dialog = new CommonConfirmDialog();
            dialog.configureDialog(getString(R.string.delete_logo), "");
            dialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener() {
                @Override
                public void onCommonConfirmDialogConfirm() {
                    Logo selectedLogo = mAirLogoManager.getCurrentLogo();
                    mAirLogoManager.deleteCustomLogo(selectedLogo);
                    updateUI(true);
                    ARVAnalytics.count(ChooseLogoActivity.this, AnalyticsEvent.LOGO_CHOOSE_PAGE_CLICK_DELETE_LOGO);
                }

                @Override
                public void onCommonConfirmDialogCancel() {

                }
            });
            dialog.show(getSupportFragmentManager());
        }
    }

    @OnClick(R.id.ibtn_edit)
    public void onEditListener(View view) {
        if(mAirLogoManager.getCurrentLogo().isCustomLogo()) {
            // Opening the adjust panel reloads the working values from the current custom logo, so
            // abandoned earlier edits do not carry over.
            isEditMode = true;
            updateCustomLogoAttribute(mAirLogoManager.getCurrentLogo());
            updateUI(false);
        }
    }

    @OnClick(R.id.tv_apply)
    public void onApplyListener(View view) {
        // Commits the working values to the current logo, then stores them as the defaults the
        // next imported logo starts from.
        mAirLogoManager.updateCustomLogo(mAirLogoManager.getCurrentLogo(), mAngle, mRotation, mAlpha);

        AppValue.setAsInt("LOGO_ANGLE", mAngle);
        AppValue.setAsInt("LOGO_ROTATION", mRotation);
        AppValue.setAsFloat("LOGO_ALPAH", mAlpha);

        isEditMode = false;
        updateUI(false);

        Map<String, String> map = new HashMap<>();
        map.put("scale", "" + mAngle);
        map.put("rotation", "" + mRotation);
        map.put("alpha", "" + mAlpha);
        ARVAnalytics.count(this, AnalyticsEvent.LOGO_CHOOSE_PAGE_EDIT_LOGO_APPLY, map);
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
        if(seekBar.getId() == R.id.seekbar_angle) {
            // Integer division drops odd progress, so 37 gives 18 and updateUI redraws the bar at
            // 36.
            mAngle = progress / 2;
        } else if(seekBar.getId() == R.id.seekbar_rotation) {
            mRotation = progress;
        } else {
            // Any bar other than angle and rotation is treated as alpha, so progress 40 gives 0.4.
            mAlpha = ((float)progress) / 100;
        }

        // Every change, whether from the user or not, refreshes the labels and preview without
        // resetting the logo.
        updateUI(false);
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
    }
}
