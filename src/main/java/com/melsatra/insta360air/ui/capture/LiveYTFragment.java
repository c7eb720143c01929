/*
 * Lets the user bind a Google account for YouTube live streaming, shows the broadcast saved for
 * it, and lets them create, edit, delete or share that broadcast. The saved account and broadcast
 * id live on the shared live-start event held by LivePlatformManager. initYoutubeAccount reads
 * them, sets up the credential, list and adapter, and fetches the broadcast on a background thread
 * whose listener posts the result back to the UI thread. Account picking, the create/delete
 * confirmation and pushed broadcasts each write the updated info back through saveYtLiveInfo.
 * initUI must run first, since it creates the credential the other methods use.
 */
package com.melsatra.insta360air.ui.capture;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.event.LiveCreteEvent;
import com.melsatra.insta360air.event.OnLiveStartEvent;
import com.melsatra.insta360air.live.LivePlatformManager;
import com.melsatra.insta360air.live.YoutubePlatform;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.yt.YtLiveInfo;
import com.melsatra.insta360air.ui.adapter.BroadcastAdapter;
import com.melsatra.insta360air.ui.base.BaseFragment;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.util.UIKit;
import com.melsatra.insta360air.util.Utils;
import com.melsatra.insta360air.widget.dialog.DailogUtils;
import com.melsatra.insta360air.widget.dialog.LiveInfoDialog;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.Scopes;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;

import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;

@LayoutId(R.layout.fragment_yt_live)
public class LiveYTFragment extends BaseFragment {


    /**
     * Account and broadcast id as last read from the shared live-start event. It is null until
     * initYoutubeAccount runs and is replaced each time that method runs.
     */
    private YtLiveInfo info;
    @Bind(R.id.tv_yt_account)
    TextView tvYtAccount;
    @Bind(R.id.rl_yt_account)
    RelativeLayout rlYtAccount;
    @Bind(R.id.fl_yt_live_broadcasts_group)
    LinearLayout broadcastLayout;
    @Bind(R.id.broadcast_empty)
    LinearLayout emptyLayout;
    @Bind(R.id.live_youtube_loading)
    LinearLayout loadingLayout;
    @Bind(R.id.fl_yt_live_content)
    FrameLayout llBroadcastContent;
    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.btn_delete)
    ImageButton btnDelete;
    @Bind(R.id.btn_edit)
    ImageButton btnEdit;
    @Bind(R.id.btn_share)
    ImageButton btnShare;

    /**
     * Created only in initYoutubeAccount's bound-account branch. Its item list decides whether the
     * empty view and the action buttons are shown.
     */
    private BroadcastAdapter adapter;
    /**
     * A shared HTTP transport and Gson JSON factory, reused by every YouTube client built in
     * getBroadcast and deleteBroadcast.
     */
    private final static HttpTransport TRANSPORT = AndroidHttp.newCompatibleTransport();
    private final static JsonFactory JSON_FACTORY = new GsonFactory();


    /**
     * OAuth2 credential whose selected account authorizes the YouTube calls. It is built in initUI
     * and given the bound account in initYoutubeAccount and onActivityResult.
     */
    private GoogleAccountCredential credential;

    /**
     * Requested OAuth scopes: the basic profile plus the YouTube scope used to read and delete
     * broadcasts.
     */
    private static final String[] SCOPES = {
            Scopes.PROFILE,
            "https://www.googleapis.com/auth/youtube"
    };


    @Override
    protected void handleArguments(Bundle arguments) {

    }

    @Override
    protected void initUI() {
        // Exponential back-off gives failed token requests growing delays between retries.
        credential = GoogleAccountCredential.usingOAuth2(
                FacebookSdk.getApplicationContext(), Arrays.asList(SCOPES));
        credential.setBackOff(new ExponentialBackOff());
        // This must run after the credential exists, because initYoutubeAccount sets the selected
        // account on it.
        initYoutubeAccount();
    }

    @Override
    protected void initData() {

    }


    @OnClick(R.id.btn_create_broadcast)
    public void gotoCreate() {
        // With one broadcast already listed, the user is asked first, and its title appears in the
        // message; the answer arrives in onLiveSureEvent. Otherwise BroadcastActivity opens
        // directly with an empty id, whereas edit passes the broadcast's real id.
        if (adapter.getData().size() == 1) {
            DailogUtils.showLiveSureDailog(getActivity(), getString(R.string.youtube_create_broadcast_ask), getString(R.string.youtube_create_broadcast_content, ((LiveBroadcast) adapter.getData().get(0)).getSnippet().getTitle()));
        } else {
            Intent intent = new Intent(getActivity(), BroadcastActivity.class);
            intent.putExtra("id", "");
            intent.putExtra("capture_mode", getCaptureMode());
            startActivity(intent);

        }
    }

    /**
     * Handles the answer to the confirmation dialog that both gotoCreate and delete show. A create
     * answer opens BroadcastActivity with an empty id; any other answer deletes the saved
     * broadcast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveSureEvent(LiveCreteEvent event) {
        if (event.isSureCreate()) {
            //create
            Intent intent = new Intent(getActivity(), BroadcastActivity.class);
            intent.putExtra("capture_mode", getCaptureMode());
            intent.putExtra("id", "");
            startActivity(intent);
        } else {
            // The delete request runs in the background and its outcome is only logged. The local
            // state below is therefore reset, saved and cleared straight away without waiting for
            // it. The id is read before info.reset() runs.
            deleteBroadcast(info.getBroadcastId());
            info.reset();
            LivePlatformManager.getInstance().getOnLiveStartEvent().saveYtLiveInfo(info, getActivity(), getCaptureMode());
            sendPlatformEvent(LivePlatformManager.getInstance().getOnLiveStartEvent().getPlatform());
            adapter.clear();
            updateEmptyLayout();
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Succeeds only when an account is bound and a broadcast id is saved; each missing piece gets
     * its own toast. On success it sets platform 1 on the shared event, saves it for the current
     * capture mode and reports platform 1 as finished.
     */
    public void confirm() {
        // info is null when initYoutubeAccount has not run or found nothing saved. An empty
        // account name also counts as unbound.
        if (info == null || info.getAccountName().equals("")) {
            toast(getString(R.string.fb_unbind));
        } else {
            if (info.getBroadcastId().equals("")) {
                toast(getString(R.string.youtube_no_broadcast_yet));
            } else {
                OnLiveStartEvent event = LivePlatformManager.getInstance().getOnLiveStartEvent();
                event.setPlatform(1);
                event.save(getActivity(), getCaptureMode());
                sendPlatformEventFinish(1);
            }

        }
    }


    /**
     * Receives a broadcast posted on the event bus in the default thread mode, which is the
     * poster's thread. It makes that broadcast the only list item, stores it in info and saves it.
     */
    @Subscribe
    public void onBroadcast(LiveBroadcast liveBroadcast) {
        adapter.getData().clear();
        adapter.getData().add(0, liveBroadcast);
        updateEmptyLayout();
        info.setBroadcast(liveBroadcast);
        LivePlatformManager.getInstance().getOnLiveStartEvent().saveYtLiveInfo(info, getActivity(), getCaptureMode());
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns false only for user-recoverable error codes. Any other status, including success,
     * returns true and lets login proceed.
     */
    private boolean checkGooglePlayServicesAvailable() {
        final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            toast(getString(R.string.no_google_play));
            return false;
        }
        return true;
    }


    @OnClick(R.id.rl_yt_account)
    public void onClick() {
        if (checkGooglePlayServicesAvailable()) {
            login();
        }
    }


    /**
     * Edits the adapter's current broadcast by passing its id to BroadcastActivity.
     */
    @OnClick(R.id.btn_edit)
    public void edit() {
        Intent intent = new Intent(getActivity(), BroadcastActivity.class);
        intent.putExtra("id", adapter.curBroadcast().getId());
        intent.putExtra("capture_mode", getCaptureMode());
        startActivity(intent);
    }

    /**
     * Only asks for confirmation here; the actual deletion happens in onLiveSureEvent when the
     * answer is not a create.
     */
    @OnClick(R.id.btn_delete)
    public void delete() {
        DailogUtils.showLiveSureDailog(getActivity(), getString(R.string.youtube_delete_broadcast), getString(R.string.youtube_delete_broadcast_content));

    }

    /**
     * The share link is the YouTube watch URL with the saved broadcast id as the v parameter.
     * Copying the link shows a toast.
     */
    @OnClick(R.id.btn_share)
    public void share() {
        LiveInfoDialog infoDialog = new LiveInfoDialog();
        infoDialog.setUrl("https://www.youtube.com/watch?v=" + info.getBroadcastId());
        infoDialog.setListener(new LiveInfoDialog.onCopyListener() {
            @Override
            public void onCopy() {
                toast(getString(R.string.copy_link));
            }
        });
        infoDialog.show(getActivity().getSupportFragmentManager());
    }


    /**
     * Opens the credential's account chooser. The picked account comes back to onActivityResult
     * under REQUEST_ACCOUNT_PICKER.
     */
    @NeedsPermission(android.Manifest.permission.GET_ACCOUNTS)
    private void login() {
        ARVAnalytics.count(application, AnalyticsEvent.CAMERA_PAGE_CLICK_LINK_TO_YOUTUBE);
        startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
    }

    /**
     * Request code that pairs login's startActivityForResult with the case in onActivityResult.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.getLogger("LiveYTFragment").i("onActivityResult--------");
        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                String accountName;
                // Requires an OK result that carries extras. A picked name replaces the saved info
                // with a new YtLiveInfo holding only the account name and type, and
                // initYoutubeAccount then reloads the UI from it.
                if (data != null && data.getExtras() != null && resultCode == Activity.RESULT_OK) {
                    accountName =
                            data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    String type = data.getExtras().getString(AccountManager.KEY_ACCOUNT_TYPE);
                    if (accountName != null) {
                        Logger.getLogger("LiveYTFragment").i("onActivityResult--------accountName:" + accountName);
                        credential.setSelectedAccount(new Account(accountName, type));
                        LivePlatformManager.getInstance().getOnLiveStartEvent().saveYtLiveInfo(new YtLiveInfo(accountName, type), getActivity(), getCaptureMode());
                        initYoutubeAccount();
                        ARVAnalytics.count(application, AnalyticsEvent.CAMERA_PAGE_LINK_TO_YOUTUBE_SUCCESS);
                    }
                    // Counted for every OK result with extras, even when no account name came
                    // back.
                    ARVAnalytics.count(getContext(), AnalyticsEvent.CAMERA_PAGE_LIVE_AUTHORIZE_SUCCESS, createPlatformMap("Youtube"));
                } else {
                    Logger.getLogger("LiveYTFragment").i("onActivityResult--------accountName error");
                }
                break;
        }
        // Other request codes skip the switch and go straight to the base handler.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Rereads info from the shared event on every call, so it reflects whatever saveYtLiveInfo
     * stored last. With an account, it shows the content area and a shortened name, builds a fresh
     * adapter, then either shows the empty state or fetches the saved broadcast. Without one, it
     * hides the content area and shows the unbound label.
     */
    public void initYoutubeAccount() {
        info = LivePlatformManager.getInstance().getOnLiveStartEvent().getYtLiveInfo();
        if (info != null && info.getAccountName() != null) {
            UIKit.setVisible(llBroadcastContent, true);
            credential.setSelectedAccount(new Account(info.getAccountName(), info.getAccountType()));
            // Names longer than nine characters are cut to the first eight plus "...": a
            // 12-character name shows 8 characters and the dots, while a 9-character name shows in
            // full.
            if (info.getAccountName().length() > 9) {
                tvYtAccount.setText(info.getAccountName().substring(0, 8) + "...");
            } else {
                tvYtAccount.setText(info.getAccountName());
            }
            credential.setSelectedAccount(new Account(info.getAccountName(), info.getAccountType()));
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // A new adapter replaces any earlier one, so the list starts empty until getBroadcast
            // fills it.
            adapter = new BroadcastAdapter(getActivity(), recyclerView);
            recyclerView.setAdapter(adapter);
            if (info.getBroadcastId().equals("")) {
                updateEmptyLayout();
            } else {
                getBroadcast(info.getBroadcastId());
            }
        } else {
            tvYtAccount.setText(getString(R.string.fb_unbind));
            UIKit.setVisible(llBroadcastContent, false);
        }
    }

    /**
     * Callbacks arrive on getBroadcast's worker thread. Each one returns early if the fragment is
     * detached; otherwise it posts its UI work to the main thread and switches the view from
     * loading back to the broadcast group.
     */
    private YoutubePlatform.ListBroadCastsListener listener = new YoutubePlatform.ListBroadCastsListener() {
        @Override
        public void onSuccess(final LiveBroadcastListResponse response) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        UIShow();
                        // Appends the response items, then updateEmptyLayout sets the empty view
                        // and buttons from the new count.
                        adapter.addMoreData(response.getItems());
                        adapter.notifyDataSetChanged();
                        updateEmptyLayout();
                    }

                }
            });
        }

        @Override
        public void onGoogleError(final GoogleJsonResponseException exception) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UIShow();
                    // When the error details carry a message, Utils.getCode of it is passed with
                    // the load-error text; otherwise it falls back to the network-error toast.
                    if (exception.getDetails() != null && exception.getDetails().getMessage() != null) {
                        toast(Utils.getCode(exception.getDetails().getMessage()), getString(R.string.load_error));
                    } else {
                        toast(getString(R.string.network_error));
                    }
                }
            });

        }

        @Override
        public void onError(Exception e) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UIShow();
                    toast(getString(R.string.network_error));
                }
            });
        }
    };


    /**
     * Shows the loading view, then fetches the broadcast's id and snippet off the UI thread. The
     * listener switches the view back when the request finishes.
     */
    public void getBroadcast(final String id) {
        UILoading();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Builds a new YouTube client on each call, named with the app's package name and
                // authorized by the credential's selected account.
                YouTube youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential).setApplicationName(application.getPackageName()).build();
                try {
                    // Requests only the id and snippet parts; the snippet supplies the title that
                    // gotoCreate shows.
                    final YouTube.LiveBroadcasts.List liveBroadcastRequest = youtube.liveBroadcasts().list("id,snippet");
                    liveBroadcastRequest.setId(id);
                    final LiveBroadcastListResponse returnedListResponse = liveBroadcastRequest.execute();
                    // listener is read at the moment of each callback. Because onDestroy sets it
                    // to null, a response that arrives later is dropped.
                    if (listener != null) listener.onSuccess(returnedListResponse);
                } catch (GoogleJsonResponseException e) {
                    if (listener != null) listener.onGoogleError(e);
                    e.printStackTrace();
                } catch (Exception e) {
                    if (listener != null) listener.onError(e);
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }


    /**
     * Deletes a broadcast on a background thread without updating the UI; success and failure are
     * only logged.
     */
    public void deleteBroadcast(final String id) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Builds a new credential for the account saved on the shared event and stores it
                // in the field, instead of using the one set up in initUI.
                credential = GoogleAccountCredential.usingOAuth2(
                        FacebookSdk.getApplicationContext(), Arrays.asList(SCOPES));
                credential.setBackOff(new ExponentialBackOff());
                String name = LivePlatformManager.getInstance().getOnLiveStartEvent().getYtLiveInfo().getAccountName();
                String type = LivePlatformManager.getInstance().getOnLiveStartEvent().getYtLiveInfo().getAccountType();
                credential.setSelectedAccount(new Account(name, type));
                YouTube youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential).setApplicationName(application.getPackageName()).build();
                try {
                    final YouTube.LiveBroadcasts.Delete liveBroadcastRequest = youtube.liveBroadcasts().delete(id);
                    liveBroadcastRequest.execute();
                    Logger.getLogger(getClass()).i("ldh", "delete_start");
                } catch (Exception e) {
                    Logger.getLogger(getClass()).i("ldh", "delete_err");
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }


    private HashMap<String, String> createPlatformMap(String plt) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("platform", plt);
        return map;
    }

    @Override
    public void onDestroy() {
        // Setting the listener to null stops running fetch threads from delivering results after
        // the fragment is destroyed.
        listener = null;
        super.onDestroy();
    }

    /**
     * With zero items, the empty view is shown and delete, edit and share are disabled. With any
     * item, the empty view is hidden and all three buttons are enabled.
     */
    public void updateEmptyLayout() {
        if (adapter.getData().size() == 0) {
            UIKit.setVisible(emptyLayout, true);
            UIKit.setEnable(btnDelete, false);
            UIKit.setEnable(btnEdit, false);
            UIKit.setEnable(btnShare, false);
        } else {
            UIKit.setVisible(emptyLayout, false);
            UIKit.setEnable(btnEdit, true);
            UIKit.setEnable(btnDelete, true);
            UIKit.setEnable(btnShare, true);
        }
    }


    /**
     * UIShow and UILoading swap between the broadcast group and the loading view. getBroadcast
     * calls UILoading, and the listener's error callbacks, and its success callback when an
     * adapter exists, call UIShow.
     */
    private void UIShow() {
        broadcastLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void UILoading() {
        broadcastLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }


}
