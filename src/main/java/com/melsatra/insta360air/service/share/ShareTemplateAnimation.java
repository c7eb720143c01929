/*
 * Lists the template animations offered for sharing, each with a title string resource, an icon,
 * three side icons and a string id. The string constants repeat the eight ids for use where a
 * compile-time String is needed, and every id equals its entry's name(). getTitle turns the title
 * resource into text through the application object at the moment it is called.
 */
package com.melsatra.insta360air.service.share;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;

/**
 * 分享模板动效，mId为动效唯一标识
 */
public enum ShareTemplateAnimation {

    /**
     * Every entry passes 0 for the left, middle and right icons, so those three getters return 0
     * for all eight entries.
     */
    asteroid_to_around(R.string.template_animation_asteroid_to_around, R.mipmap.share_ic_motion06, 0, 0, 0, "asteroid_to_around"),
    around_to_asteriod(R.string.template_animation_around_to_asteriod, R.mipmap.share_ic_motion10, 0, 0, 0, "around_to_asteriod"),
    around_to_magicball(R.string.template_animation_around_to_magicball, R.mipmap.share_ic_motion12, 0, 0, 0, "around_to_magicball"),
    multi_person_photograph(R.string.emplate_animation_multi_person_photograph, R.mipmap.vision_ic_around2, 0, 0, 0, "multi_person_photograph"),
    group_photo(R.string.template_animation_group_photo, R.mipmap.share_ic_motion03, 0, 0, 0, "group_photo"),
    sky(R.string.template_animation_sky, R.mipmap.share_ic_motion02, 0, 0, 0, "sky"),
    food(R.string.template_animation_food, R.mipmap.share_ic_motion04, 0, 0, 0, "food"),
    face_to_face(R.string.template_face_to_face, R.mipmap.share_ic_motion13, 0, 0, 0, "face_to_face"),
    ;

    /**
     * If an entry's id changes, its matching constant here must change too, or the two disagree.
     */
    public static final String ASTEROID_TO_AROUND = "asteroid_to_around";
    public static final String MULTI_PERSON_PHOTOGRAPH = "multi_person_photograph";
    public static final String AROUND_TO_ASTERIOD = "around_to_asteriod";
    public static final String AROUND_TO_MAGICBALL = "around_to_magicball";
    public static final String GROUP_PHOTO = "group_photo";
    public static final String SKY = "sky";
    public static final String FOOD = "food";
    public static final String FACE_TO_FACE = "face_to_face";

    private int mTitle;
    private int mIcon;
    private int mLeftIcon;
    private int mMiddleIcon;
    private int mRightIcon;
    private String mId;

    ShareTemplateAnimation(int title, int icon, int leftIcon, int middleIcon, int rightIcon, String id) {
        mTitle = title;
        mIcon = icon;
        mLeftIcon = leftIcon;
        mMiddleIcon = middleIcon;
        mRightIcon = rightIcon;
        mId = id;
    }

    public int getIcon() {
        return mIcon;
    }

    public int getLeftIcon() {
        return mLeftIcon;
    }

    public int getMiddleIcon() {
        return mMiddleIcon;
    }

    public int getRightIcon() {
        return mRightIcon;
    }

    public String getTitle() {
        // Resolved on every call, not cached; the application instance must already exist, since
        // its getString is called directly.
        return AirApplication.getInstance().getString(mTitle);
    }

    public String getId() {
        return mId;
    }

}
