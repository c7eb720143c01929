/*
 * Looks up every view that ChooseLogoActivity's fields need by resource id, casts each one to the
 * field's declared type and stores it in the activity. The delete, edit and apply views also get
 * click listeners that forward to the activity's matching handler methods. bind must run before
 * the activity touches any of these fields. unbind sets the same seventeen fields back to null, so
 * the activity stops holding its views after teardown.
 */
package com.melsatra.insta360air.ui.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.widget.HeaderBar;

import discreteseekbar.DiscreteSeekBar;

/**
 * The type parameter lets the same binder fill a ChooseLogoActivity or any subclass of it.
 */
public class ChooseLogoActivity$$ViewBinder<T extends com.melsatra.insta360air.ui.setting.ChooseLogoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is fetched with findRequiredView, which fails with an exception naming the field
   * when the id is absent from the source. castView then converts it, which is how a view declared
   * as a LinearLayout in the activity lands in that field type.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The single local view is reused for each lookup in turn, so every cast and listener call
    // must use the value just fetched.
    view = finder.findRequiredView(source, R.id.logoRecyclerView, "field 'mLogoRecyclerView'");
    target.mLogoRecyclerView = finder.castView(view, R.id.logoRecyclerView, "field 'mLogoRecyclerView'");
    view = finder.findRequiredView(source, R.id.logoTypeRecyclerView, "field 'mLogoTypeRecyclerView'");
    target.mLogoTypeRecyclerView = finder.castView(view, R.id.logoTypeRecyclerView, "field 'mLogoTypeRecyclerView'");
    view = finder.findRequiredView(source, R.id.seekbar_angle, "field 'mAngleSeekbar'");
    target.mAngleSeekbar = finder.castView(view, R.id.seekbar_angle, "field 'mAngleSeekbar'");
    view = finder.findRequiredView(source, R.id.seekbar_rotation, "field 'mRotationSeekbar'");
    target.mRotationSeekbar = finder.castView(view, R.id.seekbar_rotation, "field 'mRotationSeekbar'");
    view = finder.findRequiredView(source, R.id.seekbar_alpha, "field 'mAlphaSeekbar'");
    target.mAlphaSeekbar = finder.castView(view, R.id.seekbar_alpha, "field 'mAlphaSeekbar'");
    view = finder.findRequiredView(source, R.id.tv_angle, "field 'mTvAngle'");
    target.mTvAngle = finder.castView(view, R.id.tv_angle, "field 'mTvAngle'");
    view = finder.findRequiredView(source, R.id.tv_rotation, "field 'mTvRotation'");
    target.mTvRotation = finder.castView(view, R.id.tv_rotation, "field 'mTvRotation'");
    view = finder.findRequiredView(source, R.id.tv_alpha, "field 'mTvAlpha'");
    target.mTvAlpha = finder.castView(view, R.id.tv_alpha, "field 'mTvAlpha'");
    // This description names both the field and the click method, so a missing view's error
    // message points at both.
    view = finder.findRequiredView(source, R.id.ibtn_delete, "field 'mIbtnDelete' and method 'onDeleteListener'");
    target.mIbtnDelete = finder.castView(view, R.id.ibtn_delete, "field 'mIbtnDelete'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double tap
    // on delete runs onDeleteListener once; edit and apply are wired the same way.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteListener(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ibtn_edit, "field 'mIbtnEdit' and method 'onEditListener'");
    target.mIbtnEdit = finder.castView(view, R.id.ibtn_edit, "field 'mIbtnEdit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditListener(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_choose_pannel, "field 'mLlChoosePannel'");
    target.mLlChoosePannel = finder.castView(view, R.id.ll_choose_pannel, "field 'mLlChoosePannel'");
    view = finder.findRequiredView(source, R.id.rl_edit_pannel, "field 'mRlEditPannel'");
    target.mRlEditPannel = finder.castView(view, R.id.rl_edit_pannel, "field 'mRlEditPannel'");
    view = finder.findRequiredView(source, R.id.rl_edit_mode, "field 'mRlEditMode'");
    target.mRlEditMode = finder.castView(view, R.id.rl_edit_mode, "field 'mRlEditMode'");
    view = finder.findRequiredView(source, R.id.tv_apply, "field 'mTvApply' and method 'onApplyListener'");
    target.mTvApply = finder.castView(view, R.id.tv_apply, "field 'mTvApply'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onApplyListener(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_cover, "field 'mIvCover'");
    target.mIvCover = finder.castView(view, R.id.iv_cover, "field 'mIvCover'");
    view = finder.findRequiredView(source, R.id.headerBar, "field 'mHeaderBar'");
    target.mHeaderBar = finder.castView(view, R.id.headerBar, "field 'mHeaderBar'");
    view = finder.findRequiredView(source, R.id.tv_no_custom_tip, "field 'mTvNoCustomTip'");
    target.mTvNoCustomTip = finder.castView(view, R.id.tv_no_custom_tip, "field 'mTvNoCustomTip'");
  }

  /**
   * Clears exactly the fields that bind assigned, and leaves the click listeners on the views
   * untouched.
   */
  @Override
  public void unbind(T target) {
    target.mLogoRecyclerView = null;
    target.mLogoTypeRecyclerView = null;
    target.mAngleSeekbar = null;
    target.mRotationSeekbar = null;
    target.mAlphaSeekbar = null;
    target.mTvAngle = null;
    target.mTvRotation = null;
    target.mTvAlpha = null;
    target.mIbtnDelete = null;
    target.mIbtnEdit = null;
    target.mLlChoosePannel = null;
    target.mRlEditPannel = null;
    target.mRlEditMode = null;
    target.mTvApply = null;
    target.mIvCover = null;
    target.mHeaderBar = null;
    target.mTvNoCustomTip = null;
  }
}
