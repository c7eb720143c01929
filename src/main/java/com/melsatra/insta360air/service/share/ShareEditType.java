/*
 * The kinds of share or export edit screens. Each kind holds string resource ids for its title,
 * its description and an optional tip, and resolves them to text on request. The Export variants
 * reuse the titles of their share counterparts but have their own descriptions.
 */
package com.melsatra.insta360air.service.share;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.util.StrKit;

public enum ShareEditType {

    PanoImage(
            R.string.panorama,
            R.string.panorama_share,
            R.string.share_roate),

    LittleStarImage(
            R.string.little_star_cut,
            R.string.little_star_photo,
            R.string.multi_point_operation),

    /**
     * Passes no tip id, so getTip returns an empty string for this type.
     */
    TemplateImage(
            R.string.template_animation,
            R.string.template_animation_share,
            null),

    PanoVideo(
            R.string.panorama_video,
            R.string.export_normal_video,
            R.string.share_roate),

    WideAngleVideo(
            R.string.wide_angle_video,
            R.string.export_wide_angle_video,
            R.string.multi_point_operation),

    /**
     * This export variant has no tip, while PanoImage shows the rotate tip.
     */
    PanoImageExport(
            R.string.panorama,
            R.string.panorama_share_export,
            null),

    LittleStarImageExport(
            R.string.little_star_cut,
            R.string.little_star_photo_export,
            R.string.multi_point_operation),

    PanoVideoExport(
            R.string.panorama_video,
            R.string.export_normal_video_export,
            null),

    WideAngleVideoExport(
            R.string.wide_angle_video,
            R.string.export_wide_angle_video_export,
            R.string.multi_point_operation);

    private Integer mTitleResId;
    private Integer mDescriptionResId;
    private Integer mTipResId;

    ShareEditType(Integer titleResId, Integer descriptionResId, Integer tipResId) {
        this.mTitleResId = titleResId;
        this.mDescriptionResId = descriptionResId;
        this.mTipResId = tipResId;
    }

    public String getTitle() {
        return StrKit.getString(mTitleResId);
    }

    /**
     * Unlike getTip, there is no null check here, so every constant must supply a description id.
     */
    public String getDescription() {
        return StrKit.getString(mDescriptionResId);
    }

    /**
     * A missing tip yields "" rather than null, so callers can show it without a check.
     */
    public String getTip() {
        return mTipResId == null ? "" : StrKit.getString(mTipResId);
    }

    public boolean isPanoType() {
        // True for the four panorama constants, image or video, share or export. LittleStar,
        // Template and WideAngle types return false.
        return this == PanoImage || this == PanoVideo || this == PanoImageExport || this == PanoVideoExport;
    }
}
