/*
 * Lists the directories that hold local works, with an all-files entry first, and opens a tapped
 * directory in ListDirItemsFragment shown over the list in fragmentContainer. The LocalWorkSearch
 * singleton supplies directories: refreshDirs registers this activity as its listener and starts
 * it, each find is appended to the list on the UI thread, and onDestroy stops it. Back presses
 * first go to the fragment to leave multi-select mode, then hide the fragment, and only then
 * finish the activity.
 */
package com.melsatra.insta360air.ui.gallery;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.model.local.LocalDirectory;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.work.LocalWorkSearch;
import com.melsatra.insta360air.ui.adapter.ListDirsAdapter;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.util.UIKit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@LayoutId(R.layout.activity_list_dirs)
public class ListDirsActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, BGAOnRVItemClickListener, LocalWorkSearch.LocalWorkSearchListener {


    @Bind(R.id.refreshView)
    SwipeRefreshLayout refreshLayout;

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    @Bind(R.id.fragment)
    FrameLayout fragmentContainer;

    /**
     * Index 0 always holds the all-files entry; found directories follow in the order they are
     * reported, which onRVItemClick relies on when it starts at 1.
     */
    private List<LocalDirectory> directories;
    private ListDirsAdapter listDirsAdapter;
    /**
     * Created on the first tap and reused for every later directory.
     */
    private ListDirItemsFragment itemsFragment;

    /**
     * Cleared while a tap is being handled and set again at the end of showItemsFragment.
     */
    private boolean itemClickable = true;

    @Override
    public void onBackPressed() {
        // The container's visibility is the only signal used to tell whether the items fragment is
        // on screen.
        if (UIKit.isVisible(fragmentContainer)) {
            boolean handled = itemsFragment.handleParentOnBackPressed();
            if (!handled) {
                hideItemsFragment();
            }

        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared search that refreshDirs may have started.
        LocalWorkSearch localWorkSearch = LocalWorkSearch.getInstance();
        localWorkSearch.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listDirsAdapter != null) {
            listDirsAdapter.notifyDataSetChangedWrapper();
        }
    }

    @Override
    protected void initUI() {
        listDirsAdapter = new ListDirsAdapter(recyclerView);
        recyclerView.setAdapter(listDirsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        listDirsAdapter.setOnRVItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        refreshDirs();
    }

    private void refreshDirs() {
        // Replaces the whole list, so entries reported earlier are dropped. If the search is
        // already running, only directories it reports from now on are added.
        directories = new ArrayList<>();
        directories.add(LocalDirectory.totalFiles());  // 默认第一个为全部文件

        listDirsAdapter.setData(directories);

        LocalWorkSearch localWorkSearch = LocalWorkSearch.getInstance();
        localWorkSearch.setLocalWorkSearchListener(this);
        if (!localWorkSearch.isRunning()) {
            localWorkSearch.start();
        }
    }

    @Override
    public void onRefresh() {
        // Rebuilds the list straight away on the UI thread, then stops the spinner about 500 ms
        // later. The delay only affects how long the spinner stays visible.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // refreshDirs() is posted to the UI thread, where it calls setData on the adapter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshDirs();
                    }
                });
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        if (itemClickable) {
            itemClickable = false;
            LocalDirectory directory = listDirsAdapter.getItem(position);
            // For the all-files entry, the works are rebuilt by joining every found directory's
            // works. Example: entries [all, A with 3, B with 2] give the all-files entry 5 works.
            if (directory.equals(LocalDirectory.totalFiles())) {
                directory.setIncludeDirectories(directories);
                List<LocalWork> list = new ArrayList<>();
                for (int i = 1; i < directories.size(); i++) {
                    list.addAll(directories.get(i).getWorks());
                }
                directory.setWorks(list);
            }
            showItemsFragment(directory);
        }
    }

    /**
     * The first call creates and links the fragment; later calls only leave multi-select mode.
     * displayDirectory runs before the fragment is added, and the fragment holds the directory
     * until its initData.
     */
    private void showItemsFragment(LocalDirectory dir) {
        if (itemsFragment == null) {
            itemsFragment = new ListDirItemsFragment();
            itemsFragment.setListDirsActivity(this);
        } else {
            itemsFragment.reset();
        }
        itemsFragment.displayDirectory(dir);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Each show adds the fragment in a back-stack transaction and then reveals the container.
        fragmentTransaction.add(R.id.fragment, itemsFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        fragmentContainer.setVisibility(View.VISIBLE);

        itemClickable = true;
    }

    /**
     * Called from the activity's back handling and from the fragment's header back button; it
     * removes the fragment and hides the container.
     */
    public void hideItemsFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.remove(itemsFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        fragmentContainer.setVisibility(View.GONE);
    }

    @Override
    public void onDirectoryFound(File dir, List<File> files) {
        // The LocalDirectory is built on the search's calling thread, while the list and adapter
        // are only changed inside the posted UI-thread task.
        final LocalDirectory newDirectory = new LocalDirectory(dir, files);
        logger.d("onDirectoryFound", dir.getAbsolutePath());

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                directories.add(newDirectory);
                listDirsAdapter.notifyDataSetChangedWrapper();
            }
        });
    }

    @Override
    public void onSearchFinish() {
        // The end of a search posts an empty task and leaves the list as it is.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the items fragment when it exists, so its share-result toast
        // can show.
        if (itemsFragment != null) {
            itemsFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
