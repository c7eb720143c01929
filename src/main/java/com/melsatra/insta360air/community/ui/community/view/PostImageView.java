/*
 * Renders one post as a grid tile, with its cover, a media-type icon, a lock icon, hot or
 * editor-choice markers and a selection circle. setMode, setSelectMode and setSelected only store
 * values; updateUI applies them when setPost runs, so callers set them before setPost or call
 * setPost again. Clicks and long clicks on the cover are forwarded to an optional
 * IOnPostImageViewListener. New tiles start in NORMAL select mode and Other mode, which hide the
 * selection circle, the lock and both markers.
 */
package com.melsatra.insta360air.community.ui.community.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.community.model.struct.Post;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.bumptech.glide.Glide;

public class PostImageView extends LinearLayout {

    /**
     * User enables the lock icon and the hot and editor markers in updateGeneral; Other hides all
     * of them.
     */
    public enum Mode {
        User,
        Other
    }

    /**
     * SELECT makes the selection circle visible; NORMAL hides it.
     */
    public enum SelectMode {
        NORMAL,
        SELECT
    }

    private Mode mMode;
    public ImageView mIvMediaType;
    public FrameLayout mFlBackground;
    public ImageView mIvSelect;
    public ImageView mIvCover;
    public ImageView mIvLock;
    public ImageView mIvHot;
    public ImageView mIvEditor;

    public LinearLayout mLlBackground;
    private SelectMode mSelectMode;
    private boolean mIsSelected;
    private Post mPost;

    /**
     * The cover's taps go here; onLongClick's return value is handed back to Android as whether
     * the long press was consumed.
     */
    public interface IOnPostImageViewListener {

        void onClick(View v);

        boolean onLongClick(View v);

    }

    private IOnPostImageViewListener mOnPostImageViewListener;

    public PostImageView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public PostImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PostImageView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mIsSelected = false;
        LayoutInflater.from(context).inflate(R.layout.recyclerview_item_community_post_image_view, this);
        mIvMediaType = (ImageView) findViewById(R.id.community_post_image_view_iv_media_type);
        mFlBackground = (FrameLayout) findViewById(R.id.community_post_image_view_fl);
        mIvSelect = (ImageView) findViewById(R.id.community_post_image_view_iv_select);
        mIvCover = (ImageView) findViewById(R.id.community_post_image_view_iv_cover);
        mIvLock = (ImageView) findViewById(R.id.community_post_image_view_iv_lock);
        mLlBackground = (LinearLayout) findViewById(R.id.community_post_image_view_ll);
        mIvHot = (ImageView) findViewById(R.id.community_post_image_hot);
        mIvEditor = (ImageView) findViewById(R.id.community_post_image_editor_choice);

        // These defaults take effect only when setPost first runs updateUI.
        setSelectMode(SelectMode.NORMAL);
        setMode(Mode.Other);

        mIvCover.setOnClickListener(v -> {
            if (mOnPostImageViewListener != null) {
                mOnPostImageViewListener.onClick(v);
            }
        });

        // With no listener the long press returns false, so it is not consumed.
        mIvCover.setOnLongClickListener(v -> mOnPostImageViewListener != null ? mOnPostImageViewListener.onLongClick(v) : false);
    }

    public void setPost(Post post) {
        mPost = post;
        updateUI();
    }

    public void setSelectMode(SelectMode selectMode) {
        mSelectMode = selectMode;
    }

    /**
     * Overrides View.setSelected without calling super, so only the flag read by updateSelect
     * changes, and the circle changes only on the next setPost.
     */
    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /**
     * mPost must be non-null here, since both steps read it or the stored flags without a check.
     */
    private void updateUI() {
        updateGeneral();
        updateSelect();
    }

    private void updateGeneral() {

        Glide.with(getContext()).load(mPost.getCover()).into(mIvCover);
        // In User mode the lock shows when the post has no user, or when the post is the current
        // user's own and not public; other users' posts never show it.
        if (mMode == Mode.User) {
            if (mPost.getUser() != null) {
                if (CommunityUtils.isMySelf(mPost.getUser().getUserId())) {
                    if (mPost.isPublic()) {
                        mIvLock.setVisibility(GONE);
                    } else {
                        mIvLock.setVisibility(VISIBLE);
                    }
                } else {
                    mIvLock.setVisibility(GONE);
                }
            } else {
                mIvLock.setVisibility(VISIBLE);
            }

        } else {
            mIvLock.setVisibility(GONE);
        }

        // Type 3 hides the media-type icon and every other type leaves it visible; types 1, 2, 4
        // and 5 then each set their own icon.
        if(mPost.getType() == 3) {
            mIvMediaType.setVisibility(GONE);
        }else{
            mIvMediaType.setVisibility(VISIBLE);
        }

        switch (mPost.getType()) {
            case 1:
                mIvMediaType.setImageResource(R.mipmap.community_ic_360photo_n);
                break;
            case 2:
                mIvMediaType.setImageResource(R.mipmap.community_ic_panovideo_n);
                break;
            case 4:
                mIvMediaType.setImageResource(R.mipmap.community_ic_video_a);
                break;
            case 5:
                mIvMediaType.setImageResource(R.mipmap.community_ic_albums_n);
                break;
            case 3:
                break;
        }

        // The badge wins over the popular flag: a badged post shows only the editor icon, and an
        // unbadged popular post shows only the hot icon.
        if (mMode == Mode.User) {
            if (mPost.isHasBadge()) {
                mIvEditor.setVisibility(VISIBLE);
                mIvHot.setVisibility(GONE);
            } else {
                if (mPost.isPopular_flag()) {
                    mIvHot.setVisibility(VISIBLE);
                    mIvEditor.setVisibility(GONE);
                } else {
                    mIvHot.setVisibility(GONE);
                    mIvEditor.setVisibility(GONE);
                }
            }
        } else {
            mIvHot.setVisibility(GONE);
            mIvEditor.setVisibility(GONE);
        }
    }

    /**
     * Visibility follows the select mode, while the image and background follow mIsSelected in
     * both modes, so a hidden circle already has the right look when SELECT is switched on.
     */
    private void updateSelect() {
        switch (mSelectMode) {
            case NORMAL:
                mIvSelect.setVisibility(GONE);
                break;
            case SELECT:
                mIvSelect.setVisibility(VISIBLE);
                break;
        }

        if (mIsSelected) {
            mIvSelect.setImageResource(R.mipmap.community_ic_following_n);
            mIvSelect.setBackgroundResource(R.drawable.circle_selected_button);
        } else {
            // The transparent colour clears the check icon while the empty-circle background
            // stays.
            mIvSelect.setImageResource(R.color.transparent);
            mIvSelect.setBackgroundResource(R.drawable.circle_select_button);
        }

    }

    public void setOnPostImageViewListener(IOnPostImageViewListener onPostImageViewListener) {
        mOnPostImageViewListener = onPostImageViewListener;
    }
}
