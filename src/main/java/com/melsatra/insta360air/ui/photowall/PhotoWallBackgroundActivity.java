/*
 * Lets the user pick a photo-wall background from a two-column grid and returns the choice. The
 * caller passes the current index under "backgroundPosition" so the adapter can highlight it.
 * Tapping a tile sends the tapped index back under the same key with RESULT_OK and finishes the
 * screen, while the back control leaves through onBackPressed.
 */
package com.melsatra.insta360air.ui.photowall;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;

import java.util.List;

@LayoutId(R.layout.activity_photo_wall_background)
public class PhotoWallBackgroundActivity extends BaseActivity {
    @Bind(R.id.photo_wall_background_recyclerview)
    RecyclerView mRecyclerview;
    /**
     * Uses the static list from PhotoWallUtils, so the returned position is an index into that
     * list.
     */
    private List<Integer> mBgImageList = PhotoWallUtils.mBackgroundImageList;

    @Override
    protected void initUI() {
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // A missing extra defaults to 0, which highlights the first tile.
        int photoWallBgPosition = intent.getIntExtra("backgroundPosition", 0);

        mRecyclerview.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        PhotoWallBackgroundAdapter photoWallBackgroundAdapter = new PhotoWallBackgroundAdapter(mBgImageList, photoWallBgPosition, new PhotoWallBackgroundAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                intent.putExtra("backgroundPosition", position);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        mRecyclerview.setAdapter(photoWallBackgroundAdapter);
    }

    @OnClick(R.id.photo_wall_background_back)
    public void onBackClicked() {
        onBackPressed();
    }
}
