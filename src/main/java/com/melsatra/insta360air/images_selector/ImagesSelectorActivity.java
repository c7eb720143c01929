/*
 * Lets the user pick pictures from the device's media store and hands their paths back to the
 * caller. initData loads every folder off the main thread through loadFolders, then installs them
 * on the main thread and shows the all-pictures folder. The folder list and the picks live in
 * mFolders and mResults; the tap callbacks change them, and updateUI reflects them in the title,
 * the folder switch and the Done button. Back first hides an open folder list, and only then
 * leaves.
 */
package com.melsatra.insta360air.images_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.images_selector.models.FolderItem;
import com.melsatra.insta360air.images_selector.models.ImageItem;
import com.melsatra.insta360air.images_selector.utilities.StringUtils;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.util.ThreadKit;
import com.melsatra.insta360air.util.UIKit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks pictures from the device's media store, folder by folder. It takes at most
 * "selector_max_image_number" pictures and lists only files of at least "selector_min_image_size"
 * bytes. Done returns RESULT_OK with the picked paths, in pick order, in "selector_results"; it
 * stays disabled while nothing is picked, because the callers read the first result.
 */
@LayoutId(R.layout.activity_images_selector)
public class ImagesSelectorActivity extends BaseActivity
        implements OnFolderRecyclerViewInteractionListener, OnImageRecyclerViewInteractionListener {

    private TextView mTitleView;
    private TextView mDoneView;
    private TextView mFolderSwitchView;
    private RecyclerView mFolderRecyclerView;

    private ImageRecyclerViewAdapter mImageAdapter;
    private FolderRecyclerViewAdapter mFolderAdapter;

    private int mMaxImageNumber;
    /**
     * Read from an int extra, so the limit cannot exceed Integer.MAX_VALUE bytes; the default 0
     * lets every file through the size filter.
     */
    private long mMinImageSize;

    /**
     * Index 0 is the folder of all pictures.
     */
    private List<FolderItem> mFolders = new ArrayList<>();
    /**
     * Null until the folders load; until then updateUI titles the screen with the all-pictures
     * name.
     */
    private FolderItem mCurrentFolder;
    /**
     * Picked paths in pick order, with no duplicates: a tap on a path already present removes it
     * instead of adding it again.
     */
    private ArrayList<String> mResults = new ArrayList<>();

    @Override
    protected void initUI() {
        mTitleView = (TextView) findViewById(R.id.images_selector_title);
        mDoneView = (TextView) findViewById(R.id.images_selector_done);
        mFolderSwitchView = (TextView) findViewById(R.id.images_selector_folder_switch);
        mFolderRecyclerView = (RecyclerView) findViewById(R.id.images_selector_folders);
        RecyclerView imageRecyclerView = (RecyclerView) findViewById(R.id.images_selector_images);

        // The image adapter is handed mResults, and each change to the picks is followed by
        // notifyDataSetChanged so the grid redraws.
        mImageAdapter = new ImageRecyclerViewAdapter(mResults, this);
        imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        imageRecyclerView.setAdapter(mImageAdapter);
        mFolderAdapter = new FolderRecyclerViewAdapter(this);
        mFolderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mFolderRecyclerView.setAdapter(mFolderAdapter);

        findViewById(R.id.images_selector_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra("selector_results", mResults);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        mFolderSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIKit.toggleVisible(mFolderRecyclerView);
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // With no extra the limit is one picture; a limit of 0 refuses every tap.
        mMaxImageNumber = intent.getIntExtra("selector_max_image_number", 1);
        mMinImageSize = intent.getIntExtra("selector_min_image_size", 0);
        // Draws the default title and a zero count before any folder exists; it reads the views
        // set in initUI, so initUI must have run first.
        updateUI();
        // The media query runs off the main thread, and its result comes back through
        // runOnUiThread because views may only be touched on the main thread.
        ThreadKit.run(new Runnable() {
            @Override
            public void run() {
                final List<FolderItem> folders = loadFolders();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have left while the query ran, so a closing screen is not
                        // updated.
                        if (isFinishing()) {
                            return;
                        }
                        mFolders = folders;
                        mFolderAdapter.setFolders(mFolders);
                        // Index 0 always exists, because loadFolders adds the all-pictures folder
                        // even when the query finds nothing.
                        showFolder(mFolders.get(0));
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (UIKit.isVisible(mFolderRecyclerView)) {
            mFolderRecyclerView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the pictures, newest first, into the all-pictures folder and one folder per parent
     * directory, in the order the directories are first met.
     */
    private List<FolderItem> loadFolders() {
        FolderItem allFolder = new FolderItem(getString(R.string.images_selector_all), "", null);
        Map<String, FolderItem> folderMap = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        // Asks only for files of at least mMinImageSize bytes, newest added first, so the first
        // image met in any folder, which becomes its cover, is its newest.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.SIZE + " >= ?", new String[]{String.valueOf(mMinImageSize)},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves only the empty all-pictures folder.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path == null) {
                        continue;
                    }
                    // DATE_ADDED is in seconds, so multiplying by 1000 gives milliseconds; for
                    // example, 1500 becomes 1500000.
                    ImageItem image = new ImageItem(cursor.getString(1), path, cursor.getLong(2) * 1000);
                    if (allFolder.coverImagePath == null) {
                        allFolder.coverImagePath = path;
                    }
                    allFolder.addImageItem(image);
                    int end = path.lastIndexOf('/');
                    // Parent directory of the file: "/DCIM/Camera/a.jpg" gives "/DCIM/Camera",
                    // while "/a.jpg" (slash at index 0) and a path with no slash both give "/".
                    String folderPath = end > 0 ? path.substring(0, end) : "/";
                    FolderItem folder = folderMap.get(folderPath);
                    if (folder == null) {
                        folder = new FolderItem(StringUtils.getLastPathSegment(folderPath), folderPath, path);
                        folderMap.put(folderPath, folder);
                    }
                    folder.addImageItem(image);
                }
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                cursor.close();
            }
        }
        List<FolderItem> folders = new ArrayList<>();
        folders.add(allFolder);
        folders.addAll(folderMap.values());
        return folders;
    }

    private void showFolder(FolderItem folder) {
        mCurrentFolder = folder;
        mImageAdapter.setImages(folder.images);
        updateUI();
    }

    private void updateUI() {
        mTitleView.setText(mCurrentFolder != null ? mCurrentFolder.name : getString(R.string.images_selector_all));
        mFolderSwitchView.setText(mTitleView.getText());
        mDoneView.setText(getString(R.string.images_selector_done, mResults.size(), mMaxImageNumber));
        mDoneView.setEnabled(!mResults.isEmpty());
    }

    @Override
    public void onFolderItemInteraction(FolderItem folder) {
        // Choosing a folder also closes the folder list.
        mFolderRecyclerView.setVisibility(View.GONE);
        showFolder(folder);
    }

    /**
     * A tap picks the picture, or drops it when it is already picked; once the limit is reached
     * further pictures are refused.
     */
    @Override
    public void onImageItemInteraction(ImageItem image) {
        // Picks are matched by path string, so the same file reached through another folder counts
        // as already picked.
        if (mResults.contains(image.path)) {
            mResults.remove(image.path);
        } else if (mResults.size() >= mMaxImageNumber) {
            toast(getString(R.string.images_selector_max, mMaxImageNumber));
            return;
        } else {
            mResults.add(image.path);
        }
        mImageAdapter.notifyDataSetChanged();
        updateUI();
    }

    /**
     * The picture's file is gone: it leaves every folder and the picks.
     */
    @Override
    public void onImageItemNull(ImageItem image) {
        for (FolderItem folder : mFolders) {
            // remove matches through ImageItem.equals, that is by path, so the entry goes both
            // from the all-pictures folder and from its own directory's folder.
            folder.images.remove(image);
        }
        mResults.remove(image.path);
        mImageAdapter.notifyDataSetChanged();
        // Folder rows are redrawn because their image lists shrank.
        mFolderAdapter.notifyDataSetChanged();
        updateUI();
        toast(getString(R.string.images_selector_missing));
    }
}
