/*
 * Runs a screen that builds an album from locally selected works, uploads each one in the
 * background and then publishes the album to a chosen share platform. requestUploadKey gets upload
 * keys and starts one UploadWorkTask per item. The task callbacks update the items and the share
 * button, which is enabled only when every item is done. Sharing goes from the button to the
 * target popup, through optional login and service-agreement dialogs, to the target's login. An
 * AirLoginEvent carrying the matching mEventId then runs createPost, whose result is shared as a
 * link.
 */
package com.melsatra.insta360air.ui.share;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360.arutils.utils.ExtraDataOperator;
import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.analytics.param.share.ClickSharingAlbumButtonParam;
import com.melsatra.insta360air.api.AirApi;
import com.melsatra.insta360air.api.AirRxNetworkHelper;
import com.melsatra.insta360air.api.airresult.CreatePostResultData;
import com.melsatra.insta360air.api.airresult.GenerateUploadKeyResultData;
import com.melsatra.insta360air.api.airresult.struct.ApiSharePost;
import com.melsatra.insta360air.api.airresult.struct.ApiShareWork;
import com.melsatra.insta360air.api.apiresult.CreateAlbumResultData;
import com.melsatra.insta360air.api.apiresult.upgrade.RecordServiceAgreementData;
import com.melsatra.insta360air.api.apiresult.work_upload.GenerateKeyResultData;
import com.melsatra.insta360air.api.packapi.ShareApi;
import com.melsatra.insta360air.api.packapi.UpgradeApi;
import com.melsatra.insta360air.api.support.InstaApiError;
import com.melsatra.insta360air.api.support.InstaApiSubscriber;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.community.ui.user.UserHomeActivity;
import com.melsatra.insta360air.event.AirLoginEvent;
import com.melsatra.insta360air.event.AirShareResultEvent;
import com.melsatra.insta360air.event.AlbumItemChangeEvent;
import com.melsatra.insta360air.event.AppendAlbumWorkEvent;
import com.melsatra.insta360air.model.GpsInfo;
import com.melsatra.insta360air.model.ServiceAgreement;
import com.melsatra.insta360air.model.ShareAlbum;
import com.melsatra.insta360air.model.Work;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.model.share.ShareAlbumItem;
import com.melsatra.insta360air.model.upload.UploadItem;
import com.melsatra.insta360air.model.upload.UploadStorage;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.service.AirLocationManager;
import com.melsatra.insta360air.service.meta.WebPageManager;
import com.melsatra.insta360air.service.share.ShareAlbumManager;
import com.melsatra.insta360air.service.share.ShareParamsLink;
import com.melsatra.insta360air.service.share.export.ExportListenerWrapper;
import com.melsatra.insta360air.service.share.export.WorkExportManager;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.service.share.target.ShareTarget_InstaCommunity;
import com.melsatra.insta360air.service.share.task.OnUploadWorkProgressListener;
import com.melsatra.insta360air.service.share.task.UploadWorkTask;
import com.melsatra.insta360air.service.user.LoginUser;
import com.melsatra.insta360air.ui.account.AccountSigninIndexActivity;
import com.melsatra.insta360air.ui.adapter.ShareAlbumAdapter;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.common.WebPageActivity;
import com.melsatra.insta360air.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360air.ui.view.popupwindow.AirToast;
import com.melsatra.insta360air.ui.view.popupwindow.SharePopupWindow;
import com.melsatra.insta360air.util.KeyboardUtils;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.widget.dialog.CommonConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * initData uses mSharePopupWindow and shareAlbumAdapter, both created in initUI, so initUI has to
 * run before initData.
 */
@LayoutId(R.layout.activity_share_album)
public class ShareAlbumActivity extends BaseActivity implements OnUploadWorkProgressListener
        , SharePopupWindow.OnShareTargetSelectListener {

    private boolean isShare = false;

    /**
     * shareAlbumAdapter is passed where this type is expected, so the adapter receives onItemMove
     * with the adapter positions of the dragged row and of the row it was dragged over.
     */
    public interface ItemTouchHelperAdapter {

        void onItemMove(int fromPosition, int toPosition);

    }

    /**
     * Allows rows to be reordered by a long-press drag, up or down only. Swiping is switched off
     * by passing zero swipe flags, which is why onSwiped does nothing.
     */
    private class MyItemTouchHelperCallback extends ItemTouchHelper.Callback {

        private ItemTouchHelperAdapter itemTouchHelperAdapter;

        public MyItemTouchHelperCallback(ItemTouchHelperAdapter itemTouchHelperAdapter) {
            this.itemTouchHelperAdapter = itemTouchHelperAdapter;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = 0;

            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning true tells ItemTouchHelper the move was accepted, so dragging continues
            // from the new position; the data itself is reordered by the adapter's onItemMove.
            itemTouchHelperAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }
    }

    private class MyApiSubscribe extends InstaApiSubscriber<GenerateKeyResultData> {

        private List<ShareAlbumItem> items;
        private Map<String, UploadItem> md5Cache = new HashMap<>();

        public MyApiSubscribe(List<ShareAlbumItem> items) {
            this.items = items;
        }

        @Override
        public void onApiSuccess(GenerateKeyResultData result) {
            logger.d("onApiSuccess");
            if (isDestroyed()) {
                return;
            }
            storage = result.storage;

            for (UploadItem uploadItem : result.uploadItems) {
                md5Cache.put(uploadItem.md5, uploadItem);
            }

            for (ShareAlbumItem albumItem : items) {
                LocalWork work = albumItem.getWork();
                UploadItem uploadItem = md5Cache.get(SystemUtils.getFileNameMd5(work.getUrl(), null));
                albumItem.setUploadItem(uploadItem);
                itemCache.put(uploadItem, albumItem);

                UploadWorkTask uploadWorkTask = new UploadWorkTask(ShareAlbumActivity.this, work, storage, uploadItem, null);
                uploadWorkTask.setExportManager(exportManager);
                exportListenerWrapper.addListener(uploadWorkTask);
                uploadWorkTask.setOnUploadWorkProgressListener(ShareAlbumActivity.this);
                uploadWorkTask.start();
                albumItem.setUploadWorkTask(uploadWorkTask);
            }
        }

        @Override
        public void onPlainError(Throwable e) {
            super.onPlainError(e);
            toast(getString(R.string.network_error));
        }
    }

    /**
     * Link span for the explanation labels. It draws the linked text underlined in one fixed
     * colour, and a tap opens WebPageActivity with the title and url passed in as extras.
     */
    private class MyClickableSpan extends ClickableSpan {

        private String url;
        private String title;

        public MyClickableSpan(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF4D4D4D"));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(ShareAlbumActivity.this, WebPageActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * Keeps the title field within titleWorkLimit characters and updates the counter after every
     * edit. onTextChanged only records the latest text, so that afterTextChanged can compare its
     * length with the limit.
     */
    private class TitleTextWatcher implements TextWatcher {

        private CharSequence temp;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = titleEditText.getSelectionStart();
            selectionEnd = titleEditText.getSelectionEnd();

            // When the new text is longer than the limit, the characters from just before the
            // cursor up to the selection end are removed, the shortened text is written back and
            // the cursor is placed again.
            if (temp.length() > titleWorkLimit) {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionEnd;
                titleEditText.setText(s);
                titleEditText.setSelection(tempSelection);
            }

            // The counter shows the current length over the limit; for example, seven typed
            // characters with the default limit read "7/15".
            wordLimitTextView.setText(String.format("%d/%d", s.toString().length(), titleWorkLimit));
        }
    }

    /**
     * The fields below are filled by the generated view binder when the layout is bound and
     * cleared again by its unbind.
     */
    @Bind(R.id.rootView)
    View rootView;

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    @Bind(R.id.uploadToServerCheckBox)
    CheckBox uploadToServerCheckBox;

    @Bind(R.id.recommendCheckBox)
    CheckBox recommendCheckBox;

    @Bind(R.id.shareBtn)
    TextView shareButton;

    @Bind(R.id.titleEditText)
    EditText titleEditText;

    @Bind(R.id.wordLimitTextView)
    TextView wordLimitTextView;

    @Bind(R.id.headerBar_title)
    TextView titleTextView;

    @Bind(R.id.rl_music)
    RelativeLayout rlMusic;

    @Bind(R.id.tv_music_name)
    TextView tvMusicName;

    @Bind(R.id.uploadToServerTextView)
    TextView uploadToServerTextView;

    @Bind(R.id.recommendTextView)
    TextView recommendTextView;

    private ShareAlbumManager shareAlbumManager = ShareAlbumManager.getInstance();
    /**
     * Created and registered once in initData and unregistered in onDestroy. Every UploadWorkTask
     * receives it, and exportListenerWrapper passes its export callbacks on to each of those
     * tasks.
     */
    private ExportManager exportManager;
    private ExportListenerWrapper exportListenerWrapper;
    /**
     * This is the same list instance given to the adapter, so it is changed in place with clear
     * and addAll rather than replaced.
     */
    private List<ShareAlbumItem> albumItems;
    private ShareAlbumAdapter shareAlbumAdapter;

    /**
     * Storage from the most recent upload-key response. createPost reads its storageName for every
     * work, so a key response must have arrived before a post is built.
     */
    protected UploadStorage storage;
    /**
     * Maps each upload item to its album row, so that upload callbacks, which only receive the
     * UploadItem, can find the row to update.
     */
    protected Map<UploadItem, ShareAlbumItem> itemCache = new HashMap<>();

    /**
     * Maximum title length, enforced by TitleTextWatcher and shown as the counter's right-hand
     * number.
     */
    private int titleWorkLimit = 15;
    /**
     * Set to false while the soft keyboard is judged open and back to true when it closes;
     * refreshAdapter skips redraws while it is false.
     */
    private boolean adapterRefreshAllowed = true;

    private ShareTarget mShareTarget;
    private SharePopupWindow mSharePopupWindow;

    /**
     * Event id passed to the share target's login and shareAsLink. Login and share result events
     * carrying a different id are ignored.
     */
    private int mEventId;

    @Override
    public void onBackPressed() {
        // Back always goes through a confirmation dialog rather than closing the screen at once.
        showBackDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location updates are registered only while the screen is in the foreground; createPost
        // reads the current location as the sharer's position.
        AirLocationManager.getInstance().registerLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AirLocationManager.getInstance().unregisterLocation();
    }

    @Override
    protected void onDestroy() {
        // Cancels every upload still attached to an item and unregisters the export manager before
        // the base class tears the activity down.
        for (ShareAlbumItem albumItem : albumItems) {
            UploadWorkTask uploadWorkTask = albumItem.getUploadWorkTask();
            if (uploadWorkTask != null) {
                uploadWorkTask.cancel();
            }
        }
        if (exportManager != null) {
            exportManager.unregister();
            exportManager = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WorkExportManager.getInstance().clearAlbumExportCache();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent delivered to this activity is passed to the current share target's
        // onShareResult with zero request and result codes. If no target has been selected yet, it
        // is ignored.
        if (mShareTarget != null) {
            mShareTarget.onShareResult(0, 0, intent);
        }
    }

    /**
     * Lets other code switch list redraws on or off; refreshAdapter checks this flag.
     */
    public void setAdapterRefreshAllowed(boolean adapterRefreshAllowed) {
        this.adapterRefreshAllowed = adapterRefreshAllowed;
    }

    @Override
    protected void initUI() {
        // The share button starts disabled; updateDoneProgress enables it only once every upload
        // is done.
        shareButton.setEnabled(false);

        // Checking recommend also checks upload, but unchecking upload leaves recommend as it is.
        recommendCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    uploadToServerCheckBox.setChecked(true);
                }
            }
        });

        // Both boxes restore the states saved by onShareTargetSelected and are checked when
        // nothing has been saved yet.
        uploadToServerCheckBox.setChecked(AppValue.getAsBoolean("upload_to_server_checkbox", true));
        recommendCheckBox.setChecked(AppValue.getAsBoolean("recommend_checkbox", true));

        shareAlbumAdapter = new ShareAlbumAdapter(recyclerView);
        recyclerView.setAdapter(shareAlbumAdapter);
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        // The list itself never scrolls vertically; rows can still be reordered through the
        // ItemTouchHelper attached below.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        // shareAlbumAdapter serves both as the list adapter and as the ItemTouchHelperAdapter that
        // receives drag moves.
        ItemTouchHelper.Callback callback = new MyItemTouchHelperCallback(shareAlbumAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        wordLimitTextView.setText(String.format("%d/%d", 0, titleWorkLimit));
        titleEditText.addTextChangedListener(new TitleTextWatcher());

        // Detects the soft keyboard from layout changes of the root view. A drop of the bottom
        // edge by more than a third of the screen height counts as opening it, and a rise of the
        // same size counts as closing it. Example: on a 1920-pixel screen the threshold is 640, so
        // a bottom moving from 1800 to 1000 stops redraws, and a move back to 1800 allows them
        // again and redraws the list once. Changes where either bottom is zero are skipped.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
                int keyHeight = screenHeight / 3;

                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
                    adapterRefreshAllowed = false;
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
                    adapterRefreshAllowed = true;
                    shareAlbumAdapter.notifyDataSetChangedWrapper();
                }
            }
        });

        mSharePopupWindow = new SharePopupWindow();
        mSharePopupWindow.setOnShareTargetSelectListener(this);
        // mMusicPosition starts at 0, the "none" entry, until MusicActivity returns a choice.
        tvMusicName.setText(mMusicNames[mMusicPosition]);

        initExplaination();
    }

    /**
     * Appends a tappable explanation link to both the upload label and the recommend label. Each
     * span covers its whole string and opens the page that WebPageManager returns for the given
     * key.
     */
    private void initExplaination() {
        String str1 = getString(R.string.upload_to_server_target);
        uploadToServerTextView.setHighlightColor(getResources().getColor(R.color.white_a10));
        SpannableString spanUploadToServer = new SpannableString(str1);
        String url1 = WebPageManager.getInstance().getWebPage("about_upload_to_server");
        ClickableSpan clickableSpanUploadToServer = new MyClickableSpan(str1, url1);
        spanUploadToServer.setSpan(clickableSpanUploadToServer, 0, str1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        uploadToServerTextView.append(spanUploadToServer);
        // LinkMovementMethod is what lets the text view pass taps on to the ClickableSpan.
        uploadToServerTextView.setMovementMethod(LinkMovementMethod.getInstance());

        String str2 = getString(R.string.day_select_target);
        recommendTextView.setHighlightColor(getResources().getColor(R.color.white_a10));
        SpannableString spanRecommend = new SpannableString(str2);
        String url2 = WebPageManager.getInstance().getWebPage("about_daily_recommend");
        ClickableSpan clickableSpanRecomend = new MyClickableSpan(str2, url2);
        spanRecommend.setSpan(clickableSpanRecomend, 0, str2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        recommendTextView.append(spanRecommend);
        recommendTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Index 0 means no background music. createPost sends the index, not the name, as bgm.
     */
    String[] mMusicNames = {
            StrKit.getString(R.string.none),
            "Sight Seeing With You",
            "Slow Walk Down The Lane",
            "Sound Lighter",
            "Sunny Day",
            "Sweet Moments"
    };


    String[] mRandomText = {
            StrKit.getString(R.string.randomText1),
            StrKit.getString(R.string.randomText2),
            StrKit.getString(R.string.randomText3),
            StrKit.getString(R.string.randomText4),
    };

    @Override
    protected void initData() {
        // The popup starts as VIDEO; onShareButtonClick switches it to ALBUM before showing it.
        mSharePopupWindow.setType(SharePopupWindow.Type.VIDEO);
        // The null check keeps the export manager from being created and registered a second time
        // if initData runs again.
        if (exportManager == null) {
            exportManager = new ExportManager(this);
            exportManager.register();
            exportListenerWrapper = new ExportListenerWrapper();
            exportManager.setOnExportListener(exportListenerWrapper);
        }

        // An empty list is given to the adapter first and then filled through addAlbumItems, so
        // the first works take the same upload path as works appended later.
        albumItems = new ArrayList<>();
        shareAlbumAdapter.setData(albumItems);
        List<ShareAlbumItem> originItems = new ArrayList<>();
        List<LocalWork> works = shareAlbumManager.getWorks();
        for (LocalWork work : works) {
            ShareAlbumItem item = new ShareAlbumItem(work);
            item.setHintText(getString(R.string.album_item_hint));
            originItems.add(item);
        }
        addAlbumItems(originItems);
    }

    /**
     * Appends items to the shared list, starts uploads only for items that have no task yet, then
     * refreshes the button text and the list. Reused items keep their running tasks, so they are
     * not uploaded a second time.
     */
    private void addAlbumItems(List<ShareAlbumItem> items) {
        logger.i("zxz", "newItems size: " + items.size());
        albumItems.addAll(items);

        //找出没有任务的ShareAlbumItem
        List<ShareAlbumItem> temp = new ArrayList<>();
        for (ShareAlbumItem item : items) {
            if (item.getUploadWorkTask() == null) {
                temp.add(item);
            }
        }

        requestUploadKey(temp);
        updateDoneProgress();
        shareAlbumAdapter.notifyDataSetChangedWrapper();
    }

    /**
     * Rebuilds the album after works are added elsewhere, taking ShareAlbumManager's current list
     * as the new order. Example: old items A, B, C and current works A, C, D keep A and C with
     * their uploads, cancel B's upload, and send only D for a new key.
     */
    @Subscribe
    public void onAppendAlbumWorks(AppendAlbumWorkEvent appendAlbumWorkEvent) {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();//清除焦点  不保存上次的EditText状态
        }

        logger.i("zxz", "添加图片");
        List<ShareAlbumItem> newItems = new ArrayList<>();
        // oldItems is the same list as albumItems, so removing reused items from it leaves only
        // dropped items for the cancel loop. The clear below must come after that loop.
        List<ShareAlbumItem> oldItems = albumItems;
        List<LocalWork> works = ShareAlbumManager.getInstance().getWorks();
        for (LocalWork work : works) {
            ShareAlbumItem albumItem = getAlbumItemInOldList(work, oldItems);
            if (albumItem != null) {
                logger.i("zxz", "从旧的list中获取shareAlbumItem");
                newItems.add(albumItem);
                oldItems.remove(albumItem);
            } else {
                logger.i("zxz", "从新的list中获取shareAlbumItem");
                ShareAlbumItem item = new ShareAlbumItem(work);
                item.setHintText(getString(R.string.album_item_hint));
                newItems.add(item);
            }
        }

        //找出被删除的ShareAlbumItem
        for (ShareAlbumItem albumItem : oldItems) {
            //取消被删除的上传任务
            UploadWorkTask uploadWorkTask = albumItem.getUploadWorkTask();
            if (uploadWorkTask != null) {
                uploadWorkTask.cancel();
            }
        }

        //清空原来的数据
        albumItems.clear();

        addAlbumItems(newItems);
        updateDoneProgress();
    }

    /**
     * 从oldItems中获取对应的专辑Item
     */
    private ShareAlbumItem getAlbumItemInOldList(LocalWork work, List<ShareAlbumItem> list) {
        // Matches on LocalWork.equals and returns the first match, or null when the work is not in
        // the list.
        for (ShareAlbumItem item : list) {
            if (item.getWork().equals(work)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Counts the finished items and sets the button from that count. It stays disabled with a
     * done/total label until every item is done, then becomes enabled with the share label.
     * Example: 2 of 3 done gives a disabled button formatted with 2 and 3. An empty album counts 0
     * and also stays disabled.
     */
    private synchronized void updateDoneProgress() {
        int doneCount = 0;
        for (ShareAlbumItem albumItem : albumItems) {
            if (albumItem.isUploadDone()) {
                doneCount++;
            }
        }

        if (doneCount == 0 || doneCount != albumItems.size()) {
            shareButton.setEnabled(false);
            shareButton.setText(String.format(getString(R.string.upload_all), doneCount, albumItems.size()));
        } else {
            shareButton.setEnabled(true);
            shareButton.setText(getString(R.string.share));
        }
    }

    /**
     * Redraws the list only while adapterRefreshAllowed is true. Skipped redraws are made up by
     * the full refresh that runs when the keyboard closes.
     */
    private void refreshAdapter() {
        if (adapterRefreshAllowed)
            shareAlbumAdapter.notifyDataSetChangedWrapper();
    }

    @Override
    public void onUploadWorkProgress(UploadItem uploadItem, int progress) {
        // The row is found through itemCache, which requestUploadKey fills before it starts the
        // task.
        ShareAlbumItem albumItem = itemCache.get(uploadItem);
        albumItem.setProgress(progress);
        refreshAdapter();
    }

    @Override
    public void onUploadWorkFailed(UploadItem uploadItem, String errorMsg) {
        ShareAlbumItem albumItem = itemCache.get(uploadItem);
        // The item shows its retry mark; the done count does not change.
        albumItem.setFail(true);
        refreshAdapter();
    }

    @Override
    public void onUploadWorkSuccess(UploadItem uploadItem) {
        ShareAlbumItem albumItem = itemCache.get(uploadItem);
        // Success sets progress to 100 and marks the item done, then recounts, so the share button
        // becomes enabled when this was the last upload left.
        albumItem.setProgress(100);
        albumItem.setUploadDone(true);
        refreshAdapter();
        updateDoneProgress();
    }

    @Override
    public void onUploadWorkCancel(UploadItem uploadItem) {

    }

    @Override
    public void onExportThumb(UploadItem uploadItem, File thumbFile) {
        // The first item's thumbnail file becomes the link thumbnail path in createPost.
        ShareAlbumItem albumItem = itemCache.get(uploadItem);
        albumItem.setThumbFile(thumbFile);
    }

    /**
     * Hides the keyboard and clears focus before opening the picker, and passes how many more
     * works may still be added; with nine items already present the limit sent is 0.
     */
    @OnClick(R.id.addPhotoEntry)
    public void addMoreItems(View view) {
        KeyboardUtils.hideKeyboard(this);
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();//清除焦点  不保存上次的EditText状态
        }
        Intent intent = new Intent(this, ShareAlbumAppendingActivity.class);
        //已选数量为0时 最多能选9张 已选数量为8时 最多能选1张
        intent.putExtra("limit", 9 - albumItems.size());
        startActivity(intent);
    }

    @OnClick(R.id.shareBtn)
    public void onShareButtonClick(View view) {
        KeyboardUtils.hideKeyboard(this);

        // The analytics event records whether music and a title were set, and it is sent before
        // the upload checkbox is checked.
        ClickSharingAlbumButtonParam param = new ClickSharingAlbumButtonParam();
        param.isHasMusic = mMusicPosition != 0;
        param.isHasDescription = !TextUtils.isEmpty(titleEditText.getText().toString());
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.ALBUM_SHARING_PAGE_CLICK_SHARING_ALBUM_BUTTON, param.toMap());

        // Sharing needs the upload box to be checked; otherwise only a toast appears and the popup
        // does not open.
        if (!uploadToServerCheckBox.isChecked()) {
            toast(getString(R.string.check_upload));
        } else {
            mSharePopupWindow.setType(SharePopupWindow.Type.ALBUM);
            mSharePopupWindow.show(this);
        }
    }

    private int mMusicPosition;

    /**
     * Starts MusicActivity with request code 0 and the current index; onActivityResult reads the
     * chosen index back.
     */
    @OnClick(R.id.rl_music)
    public void onMusicClick(View view) {
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.ALBUM_SHARING_PAGE_CHANGE_MUSIC);
        Intent intent = new Intent(this, MusicActivity.class);
        intent.putExtra("music", mMusicPosition);
        startActivityForResult(intent, 0);
    }

    private final static String DIALOG_LOGIN_TAG = "dialog_login_tag";
    private AirConfirmDialog mLoginDialog;

    /**
     * Shown when sharing to a non-community platform without being logged in. Confirm opens
     * sign-in. Cancel saves the checkbox and goes on to the service-agreement check, counting the
     * analytics events.
     */
    protected void showLoginDialog() {
        ARVAnalytics.count(this, AnalyticsEvent.SHARE_CLICK_SHARE_PLATFORM_WITHOUT_LOGIN);
        mLoginDialog = new AirConfirmDialog();
        mLoginDialog
                .setCloseVisible(true)
                .setIcon(R.mipmap.all_ic_problem)
                .setTitle(R.string.not_login)
                .setDescription(R.string.not_login_desc)
                .setCheckBoxVisible(true)
                .setCheckBoxChecked(AppValue.getAsBoolean("HIDE_LOGIN_DIALOG", true))
                .setButtonConfirm(R.string.login_firt)
                .setButtonCancel(R.string.share_first)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {

                        startActivity(new Intent(ShareAlbumActivity.this, AccountSigninIndexActivity.class));
                    }

                    @Override
                    public void onCancelClicked() {

                        // Saving the checkbox here means onShareTargetSelected skips this dialog
                        // next time if it was left checked.
                        AppValue.setAsBoolean("HIDE_LOGIN_DIALOG", mLoginDialog.isCheckBoxChecked());

                        checkServiceAgreement();

                        if (mLoginDialog.isCheckBoxChecked()) {
                            ARVAnalytics.count(ShareAlbumActivity.this, AnalyticsEvent.SHARE_SHARE_WITHOUT_LOGIN_DISABLE_REMIND);
                        }

                        ARVAnalytics.count(ShareAlbumActivity.this, AnalyticsEvent.SHARE_SHARE_WITHOUT_LOGIN);
                    }
                })
                .show(getSupportFragmentManager(), DIALOG_LOGIN_TAG);
    }

    /**
     * Checks whether the recommend option needs a newer agreement accepted first. A dialog is
     * shown only when recommend is checked and a stored agreement has a refresh_code above the
     * confirmed code; every other path takes a new event id and starts the target's login.
     * Example: confirmed code 3 and refresh_code 4 show the dialog, and after agreeing 4 is
     * stored, so the next share logs in directly.
     */
    private void checkServiceAgreement() {
        //是否勾选分享
        if (recommendCheckBox.isChecked()) {
            String serviceAgreementStr = AppValue.get("SERVICE_AGREEMENT");
            Integer confrim_code = AppValue.getAsInt("SERVICE_AGREEMENT_CONFIRM_CODE", 0);
            logger.i("zxz", "serviceAgreementStr: " + serviceAgreementStr);

            if (serviceAgreementStr != null && !serviceAgreementStr.equals("")) {
                ServiceAgreement serviceAgreement = new ServiceAgreement(serviceAgreementStr);
                logger.i("zxz", "serviceAgreement.refresh_code: " + serviceAgreement.refresh_code);
                logger.i("zxz", "confrim_code " + confrim_code);
                if (serviceAgreement.refresh_code > confrim_code) {
                    logger.i("zxz", "服务条款 还没确认");
                    showServiceAgreementDialog(serviceAgreement);
                } else {
                    // A new event id is taken before each login, so later login and share events
                    // can be matched to this attempt.
                    mEventId = AirApplication.getInstance().getEventId();
                    mShareTarget.login(mEventId, this);
                }
            } else {
                mEventId = AirApplication.getInstance().getEventId();
                mShareTarget.login(mEventId, this);
            }
        } else {
            mEventId = AirApplication.getInstance().getEventId();
            mShareTarget.login(mEventId, this);
        }
    }

    /**
     * Uses the Chinese description when the current language is "中文" and the English one
     * otherwise. Confirm stores the code, reports the acceptance and starts the login; cancel ends
     * the share attempt.
     */
    private void showServiceAgreementDialog(final ServiceAgreement serviceAgreement) {
        CommonConfirmDialog commonConfirmDialog = new CommonConfirmDialog();
        String s1 = AirLanguageManager.getInstance().isCurrentLanguage("中文") ? serviceAgreement.desc_service_agreement : serviceAgreement.desc_service_agreement_en;
        commonConfirmDialog.configureDialog(getString(R.string.service_agreement_update),
                s1,
                getString(R.string.agree),
                getString(R.string.cancel),
                R.mipmap.all_ic_problem);
        commonConfirmDialog.setClickHereTvVisible(true);
        commonConfirmDialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener() {
            @Override
            public void onCommonConfirmDialogConfirm() {
                // The confirmed code is stored first, so checkServiceAgreement does not ask again
                // for the same refresh_code.
                AppValue.setAsInt("SERVICE_AGREEMENT_CONFIRM_CODE", serviceAgreement.refresh_code);

                recordServiceAgreement(serviceAgreement);

                mEventId = AirApplication.getInstance().getEventId();
                mShareTarget.login(mEventId, ShareAlbumActivity.this);
            }

            @Override
            public void onCommonConfirmDialogCancel() {

            }
        });
        commonConfirmDialog.show(getSupportFragmentManager());
    }

    //记录确定服务条款
    private void recordServiceAgreement(ServiceAgreement serviceAgreement) {
        // The serial stays empty when the camera is not ready. The request's outcome is only
        // logged, so a failure here does not stop the login that follows.
        String serial = "";
        if (AirCamera.getInstance().isReady()) {
            serial = AirCamera.getInstance().getCameraInfo().mSerial;
        }

        UpgradeApi.recordServiceAgreement(serial, serviceAgreement.timestamp).subscribe(new InstaApiSubscriber<RecordServiceAgreementData>() {
            @Override
            public void onApiSuccess(RecordServiceAgreementData recordServiceAgreementData) {
                logger.i("zxz", "发送相机信息到服务条款 onApiSuccess");
            }

            @Override
            public void onPlainError(Throwable e) {
                super.onPlainError(e);
                logger.i("zxz", "发送相机信息到服务条款 onPlainError" + e);
            }

            @Override
            public void onApiError(Throwable e) {
                super.onApiError(e);
                logger.i("zxz", "发送相机信息到服务条款 onApiError" + e);
            }
        });
    }

    //shareTarget为分享平台
    @Override
    public void onShareTargetSelected(ShareTarget shareTarget) {
        isShare = true;
        shareAlbumAdapter.notifyDataSetChangedWrapper();

        mShareTarget = shareTarget;
        AppValue.setAsBoolean("upload_to_server_checkbox", uploadToServerCheckBox.isChecked());
        AppValue.setAsBoolean("recommend_checkbox", recommendCheckBox.isChecked());

        if (LoginUser.getInstance() == null) {
            if (mShareTarget instanceof ShareTarget_InstaCommunity) {
                Intent intent = new Intent(this, AccountSigninIndexActivity.class);
                startActivity(intent);
            } else {
                // HIDE_LOGIN_DIALOG is read with a default of false, so the dialog keeps appearing
                // until it has been cancelled once with its checkbox checked.
                if (LoginUser.getInstance() == null && !AppValue.getAsBoolean("HIDE_LOGIN_DIALOG", false)) {
                    showLoginDialog();
                } else {
                    checkServiceAgreement();
                }
            }
        } else {
            checkServiceAgreement();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this result code updates the music choice; the returned index is used directly as
        // the position in mMusicNames.
        if (resultCode == 0x42) {
            mMusicPosition = data.getIntExtra("music", 0);
            tvMusicName.setText(mMusicNames[mMusicPosition]);
        }
        // Every result, the music picker's included, is also passed to the selected target's login
        // and share handlers.
        if (mShareTarget != null) {
            mShareTarget.onLoginResult(requestCode, resultCode, data);
            mShareTarget.onShareResult(requestCode, resultCode, data);
        }
    }

    /**
     * Both header controls lead to onBackPressed and so to the confirmation dialog.
     */
    @OnClick({R.id.headerBar_backBtn, R.id.headerBar_title})
    public void onBackClick(View view) {
        switch (view.getId()) {
            case R.id.headerBar_backBtn:
            case R.id.headerBar_title:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Confirm finishes the activity, and onDestroy then cancels the uploads; cancel leaves the
     * screen as it is.
     */
    private void showBackDialog() {
        CommonConfirmDialog commonConfirmDialog = new CommonConfirmDialog();
        commonConfirmDialog.configureDialog(getString(R.string.exit_atlas_share),
                "",
                getString(R.string.sure),
                getString(R.string.cancel),
                R.mipmap.all_ic_problem);
        commonConfirmDialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener() {
            @Override
            public void onCommonConfirmDialogConfirm() {
                finish();
            }

            @Override
            public void onCommonConfirmDialogCancel() {

            }
        });
        commonConfirmDialog.show(getSupportFragmentManager());
    }

    /**
     * Asks for one upload key per item, identified by the md5 that SystemUtils derives from the
     * work's url, with the array in the same order as newItems. The response is matched back by
     * md5, not by position. Each item then gets its UploadItem and an itemCache entry, plus a
     * started UploadWorkTask wired to the export manager and to this activity's callbacks.
     */
    protected void requestUploadKey(final List<ShareAlbumItem> newItems) {
        final String[] md5s = new String[newItems.size()];
        for (int i = 0; i < newItems.size(); i++) {
            LocalWork work = newItems.get(i).getWork();
            md5s[i] = SystemUtils.getFileNameMd5(work.getUrl(), null);
        }
        final Map<String, UploadItem> md5Cache = new HashMap<>();

        AirRxNetworkHelper.pack(AirApi.generateUploadKey(md5s), GenerateUploadKeyResultData.class).subscribe(new InstaApiSubscriber<GenerateUploadKeyResultData>() {

            @Override
            public void onApiSuccess(final GenerateUploadKeyResultData result) {
                logger.d("generate upload key onApiSuccess");
                // A response that arrives after the activity is destroyed is dropped, so no tasks
                // start for a closed screen.
                if (isDestroyed()) {
                    // Avoid activity being already destroyed
                    return;
                }

                // The rest runs on the UI thread, so the items and fields it changes are updated
                // on the same thread that draws the list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each response replaces storage, so every later post uses the storage
                        // from the most recent response.
                        storage = result.storage;

                        for (UploadItem uploadItem : result.uploadItems) {
                            md5Cache.put(uploadItem.md5, uploadItem);
                        }

                        for (ShareAlbumItem albumItem : newItems) {
                            LocalWork work = albumItem.getWork();
                            UploadItem uploadItem = md5Cache.get(SystemUtils.getFileNameMd5(work.getUrl(), null));
                            albumItem.setUploadItem(uploadItem);
                            itemCache.put(uploadItem, albumItem);

                            UploadWorkTask uploadWorkTask = new UploadWorkTask(ShareAlbumActivity.this, work, storage, uploadItem, null);
                            uploadWorkTask.setExportManager(exportManager);
                            // Registering with exportListenerWrapper lets the task receive export
                            // callbacks from the shared export manager.
                            exportListenerWrapper.addListener(uploadWorkTask);
                            uploadWorkTask.setOnUploadWorkProgressListener(ShareAlbumActivity.this);
                            uploadWorkTask.start();
                            albumItem.setUploadWorkTask(uploadWorkTask);
                        }
                    }
                });
            }

            @Override
            public void onApiError(final InstaApiError error) {
                if (isDestroyed()) {
                    // Avoid activity being already destroyed
                    return;
                }
                logger.d("generate upload key onApiError");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // API errors show the error code from the server; plain errors in the next
                        // handler show a fixed code instead.
                        showToastBelowHeadbar(new AirToast().setInfoText(getString(R.string.network_error))
                                .setErrorCode(error.errorCode));
                    }
                });
            }

            @Override
            public void onPlainError(Throwable e) {
                logger.d("generate upload key onPlainError");
                e.printStackTrace();
                if (isDestroyed()) {
                    // Avoid activity being already destroyed
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToastBelowHeadbar(new AirToast().setInfoText(getString(R.string.network_error))
                                .setErrorCode(-9998));
                    }
                });
            }
        });
    }

    protected void createAlbum(ShareTarget shareTarget) {
        logger.d("createAlbum");
        LoginUser user = LoginUser.getInstance();
        String userToken = user == null ? null : user.getUserToken();

        List<Work> albumWorks = new ArrayList<>();
        for (ShareAlbumItem albumItem : albumItems) {
            UploadItem uploadItem = albumItem.getUploadItem();
            LocalWork work = albumItem.getWork();
            Work item = Work.buildForUpload(uploadItem.identifier, uploadItem.md5, storage.storageName, work);
            item.description = albumItem.getDescription();
            albumWorks.add(item);
        }

        String title = titleEditText.getText().toString();
        if (title == null || title.isEmpty()) {
            title = "";
        }

        GpsInfo gpsInfo = null;
        Location currentlocation = AirLocationManager.getInstance().getCurrentLocation();
        if (currentlocation != null) {
            gpsInfo = new GpsInfo(currentlocation.getAltitude(), currentlocation.getLongitude(), currentlocation.getLatitude());
        }

        ShareAlbum shareAlbum = new ShareAlbum();
        shareAlbum.title = title;
        shareAlbum.select = recommendCheckBox.isChecked();
        shareAlbum.works = albumWorks;
        shareAlbum.bgm = mMusicPosition;
        shareAlbum.gps = gpsInfo;

        logger.i("zxz", "music position: " + mMusicPosition);

        ShareApi.createAlbum(shareAlbum, userToken).subscribe(new InstaApiSubscriber<CreateAlbumResultData>() {
            @Override
            public void onApiSuccess(CreateAlbumResultData result) {
                logger.d("url", result.url);
                logger.d("thumb", result.thumb);
                logger.d("share_id", result.shareId);
                logger.d("title", result.title);
                logger.d("title_en", result.title_en);

                ShareParamsLink shareParamsLink = new ShareParamsLink();
                shareParamsLink.mActivity = ShareAlbumActivity.this;
                shareParamsLink.mThumbnailPath = albumItems.get(0).getThumbFile().getAbsolutePath();
                shareParamsLink.mThumbnailUrl = result.thumb;
                shareParamsLink.mUrl = result.url;
                shareParamsLink.mTitle_cn = result.title;
                shareParamsLink.mTitle_en = result.title_en;
                mShareTarget.shareAsLink(mEventId, shareParamsLink);
            }

            @Override
            public void onError(Throwable e) {
                toast(getString(R.string.network_error));
            }
        });
    }

    /**
     * Builds the post from every item in display order, so a drag reorder changes the order sent.
     * Each item must already have its UploadItem, and storage must be set.
     */
    public void createPost() {
        logger.i("createPost");

        ArrayList<ApiShareWork> apiShareWorks = new ArrayList<>();
        GpsInfo gpsInfo;
        for (ShareAlbumItem albumItem : albumItems) {
            UploadItem uploadItem = albumItem.getUploadItem();
            LocalWork work = albumItem.getWork();
            Work item = Work.buildForUpload(uploadItem.identifier, uploadItem.md5, storage.storageName, work);
            item.description = albumItem.getDescription();

            // gpsInfo is reset for each work, so a work without GPS metadata does not carry over
            // the previous work's position.
            gpsInfo = null;
            ExtraDataOperator.Data.Info.Gps gps = work.getGps();
            if (gps != null) {
                gpsInfo = new GpsInfo(gps.getAltitude(), gps.getLongitude(), gps.getLatitude());
            }

            ApiShareWork apiShareWork = new ApiShareWork();
            // Every work is sent as a photo with device type "air" and zero duration.
            apiShareWork.type = "photo";
            apiShareWork.identifier = item.identifier;
            apiShareWork.md5 = item.md5;
            apiShareWork.device_type = "air";
            apiShareWork.device_serial = work.getSerial();
            apiShareWork.gps = gpsInfo;
            apiShareWork.storage = item.storage;
            apiShareWork.capture_time = work.getCreateTime();
            apiShareWork.size = (int) item.size;
            apiShareWork.duration = 0;
            apiShareWork.description = albumItem.getDescription();

            apiShareWorks.add(apiShareWork);
        }

        //ApiSharePost 创建posts接口需要的数据体
        ApiSharePost apiSharePost = new ApiSharePost();
        apiSharePost.share_source = "air";
        // isPublic follows the recommend checkbox, and platform comes from the selected target's
        // id.
        apiSharePost.isPublic = recommendCheckBox.isChecked();
        apiSharePost.title = titleEditText.getText().toString();
        apiSharePost.platform = mShareTarget.getId();
        apiSharePost.bgm = mMusicPosition;
        apiSharePost.activity = -1;

        //分享者位置
        gpsInfo = null;
        // The sharer's position comes from the device's current location, separate from each
        // work's own metadata, and stays null when there is no fix.
        Location currentlocation = AirLocationManager.getInstance().getCurrentLocation();
        if (currentlocation != null) {
            gpsInfo = new GpsInfo(currentlocation.getAltitude(), currentlocation.getLongitude(), currentlocation.getLatitude());
        }
        apiSharePost.share_gps = gpsInfo;

        apiSharePost.items = apiShareWorks;
        apiSharePost.cover_flag = 0;

        logger.d("create post shareparams: " + apiSharePost.toString());
        AirRxNetworkHelper.pack(AirApi.createPost(apiSharePost), CreatePostResultData.class).subscribe(
                new InstaApiSubscriber<CreatePostResultData>() {
                    @Override
                    public void onApiSuccess(final CreatePostResultData result) {
                        logger.d("create post onApiSuccess");
                        if (isDestroyed()) {
                            // Avoid activity being already destroyed
                            return;
                        }

                        // On success the target shares a link built from the response's url,
                        // thumbnail and titles. The share result arrives later as an
                        // AirShareResultEvent.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShareParamsLink shareParamsLink = new ShareParamsLink();
                                shareParamsLink.mActivity = ShareAlbumActivity.this;
                                // The local thumbnail is the first item's file, set earlier
                                // through onExportThumb.
                                shareParamsLink.mThumbnailPath = albumItems.get(0).getThumbFile().getAbsolutePath();
                                shareParamsLink.mThumbnailUrl = result.share.thumb.ball_image;
                                shareParamsLink.mUrl = result.share.url;
                                shareParamsLink.mTitle_cn = result.share.title;
                                shareParamsLink.mTitle_en = result.share.title_en;
                                mShareTarget.shareAsLink(mEventId, shareParamsLink);
                            }
                        });
                    }

                    @Override
                    public void onApiError(final InstaApiError error) {
                        logger.d("create post onApiError, error is " + error + ", errorMessage is " + (error == null ? "null" : error.getMessage()));
                        if (isDestroyed()) {
                            // Avoid activity being already destroyed
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToastBelowHeadbar(new AirToast().setInfoText(getString(R.string.network_error))
                                        .setErrorCode(error.errorCode));
                            }
                        });
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        logger.d("create post onPlainError");
                        if (isDestroyed()) {
                            // Avoid activity being already destroyed
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToastBelowHeadbar(new AirToast().setInfoText(getString(R.string.network_error))
                                        .setErrorCode(-9998));
                            }
                        });
                    }
                });
    }

    /**
     * Ignores events from other attempts. Code 0 creates the post, code 2 does nothing, and any
     * other code shows a toast with that code and the platform name.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent airLoginEvent) {
        if (mEventId != airLoginEvent.getEventId()) {
            return;
        }
        switch (airLoginEvent.getErrorCode()) {
            case 0:
                createPost();
                break;
            case 2:
                break;
            default:
                toastTop(Integer.valueOf(airLoginEvent.getErrorCode()), getString(R.string.login_tip, airLoginEvent.getPlatform()));
                break;
        }
    }

    /**
     * For the current attempt, code 0 either shows the community success dialog or closes the
     * screen. The two other listed codes also close it, and any other code leaves the screen open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareTargetShareResultEvent(AirShareResultEvent airShareResultEvent) {
        if (mEventId != airShareResultEvent.getEventId()) {
            return;
        }
        switch (airShareResultEvent.getErrorCode()) {
            case 0:
                if (mShareTarget instanceof ShareTarget_InstaCommunity) {
                    new AirConfirmDialog().setIcon(R.mipmap.all_ic_success)
                            .setTitle(R.string.share_insta_community_success_title)
                            .setButtonConfirm(R.string.check)
                            .setButtonCancel(R.string.sure)
                            .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                                @Override
                                public void onConfirmClicked() {
                                    Intent intent = new Intent(ShareAlbumActivity.this, UserHomeActivity.class);
                                    // "Check" opens the logged-in user's home page and then closes
                                    // this screen.
                                    intent.putExtra("user_id", LoginUser.getInstance().getUid());
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void onCancelClicked() {
                                    finish();
                                }
                            }).show(getSupportFragmentManager(), TAG_COMMUNITY_DIALOG);
                } else {
                    finish();
                }
                break;
            case -12005:
            case -9999:
                finish();
                break;
        }
    }

    private final static String TAG_COMMUNITY_DIALOG = "tag_community_dialog";

    /**
     * A reorder only records an analytics event here; the order itself is kept in albumItems
     * through the adapter's onItemMove.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumItemChangeEvent(AlbumItemChangeEvent albumItemChangeEvent) {
        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.ALBUM_SHARING_PAGE_CHANGE_PHOTO_SORT);
    }
}
