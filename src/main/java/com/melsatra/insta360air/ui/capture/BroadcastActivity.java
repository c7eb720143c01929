/*
 * Lets the user create or edit a YouTube live broadcast with a title, description and optional
 * scheduled start and end. initData builds an OAuth2 credential for the account held by
 * LivePlatformManager. When the intent carries an id, it fetches that broadcast on a worker thread
 * so setBroadcastMsg can fill the form. The time rows open LiveTimeActivity, and onActivityResult
 * stores the picked millis. confirm validates and calls createBroadcast or updateBroadcast, which
 * post the returned LiveBroadcast on EventBus and finish; the id, time and liveBroadcast fields
 * carry state between these steps.
 */
package com.melsatra.insta360air.ui.capture;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.live.LivePlatformManager;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.yt.YtLiveInfo;
import com.melsatra.insta360air.service.AirCaptureManager;
import com.melsatra.insta360air.service.AirLanguageManager;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.common.WebPageActivity;
import com.melsatra.insta360air.util.Utils;
import com.melsatra.insta360air.widget.dialog.DailogUtils;
import com.melsatra.insta360air.widget.dialog.YoutubeAuthDialog;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

@LayoutId(R.layout.activity_broadcast)
public class BroadcastActivity extends BaseActivity {
    /**
     * OAuth2 scopes requested by the credential when it obtains a token for the YouTube calls
     * below.
     */
    private static final String[] SCOPES = {"profile",
            "https://www.googleapis.com/auth/youtube"};
    /**
     * Transport and JSON factory are static, so every YouTube client built per request shares
     * them.
     */
    private static final HttpTransport TRANSPORT =
            AndroidHttp.newCompatibleTransport();
    private static final JsonFactory JSON_FACTORY = new GsonFactory();
    @Bind(R.id.tv_yt_start_time)
    TextView tvStartTime;
    @Bind(R.id.tv_yt_end_time)
    TextView tvEndTime;
    @Bind(R.id.ed_yt_title)
    EditText edTitle;
    @Bind(R.id.ed_yt_describe)
    EditText edDescription;
    @Bind(R.id.broadcast_header_title)
    TextView headerTitle;
    private GoogleAccountCredential credential;
    /**
     * Request codes for LiveTimeActivity; onActivityResult also handles 250 and 251, the
     * auth-recovery codes used by getBroadcastMsg and createBroadcast.
     */
    private static final int START_TIME_CHANGE = 4;
    private static final int END_TIME_CHANGE = 5;
    /**
     * Scheduled times in epoch milliseconds, where 0 means unset: a zero start is sent as the
     * current time and a zero end is left out of the request.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Broadcast loaded by getBroadcastMsg; updateBroadcast edits its snippet in place and does
     * nothing while this is null.
     */
    private LiveBroadcast liveBroadcast;
    /**
     * Broadcast id from the intent, normalised to an empty string when absent or not found;
     * confirm uses the empty value to choose create over update.
     */
    private String id;
    /**
     * Loading dialog from showDialog; each showDialog overwrites this reference, so dismissDialog
     * closes only the most recent dialog.
     */
    private Dialog dialog;
    /**
     * Read from the intent in initData; in LIVE mode a newly created broadcast is marked with 360
     * projection.
     */
    private AirCaptureManager.CaptureMode mCaptureMode;

    @OnClick(R.id.iv_back)
    public void back() {
        finish();
    }

    @OnClick(R.id.rl_yt_start_time)
    public void changeStartTime() {
        // Both current times go to LiveTimeActivity together with the "start" flag, and the chosen
        // value comes back in onActivityResult as the "time" extra.
        Intent intent = new Intent(this, LiveTimeActivity.class);
        intent.putExtra("start", true);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        startActivityForResult(intent, START_TIME_CHANGE);
    }

    @OnClick(R.id.rl_yt_end_time)
    public void changeEndTime() {
        // Same request as changeStartTime, but with the flag false and the end-time request code.
        Intent intent = new Intent(this, LiveTimeActivity.class);
        intent.putExtra("start", false);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        startActivityForResult(intent, END_TIME_CHANGE);
    }

    /**
     * Checks run in order: a non-blank title, then a start that is not in the past, then an end
     * after the start unless the end is unset. For example, start 0 with end 0 passes through the
     * endTime == 0 branch, and start 0 with any positive end passes because 0 < endTime. Equal
     * nonzero start and end fail both tests and show the end-before-start error.
     */
    @OnClick(R.id.yt_confirm)
    public void confirm() {
        if (TextUtils.isEmpty(edTitle.getText().toString().trim())) {
            toast(getString(R.string.no_youtube_title));
        } else {
            Time currentTime = new Time();
            currentTime.setToNow();
            // A zero start is exempt from the past check because it stands for the moment of
            // sending.
            if (startTime != 0 && startTime < currentTime.toMillis(false)) {
                toast(getString(R.string.start_before_current_error));
            } else {
                // An empty id creates a new broadcast; otherwise the broadcast loaded for that id
                // is updated.
                if (id.equals("")) {
                    if (startTime < endTime) {
                        createBroadcast();
                    } else if (endTime == 0) {
                        createBroadcast();
                    } else {
                        toast(getString(R.string.end_before_start_error));
                    }
                } else {
                    if (startTime < endTime) {
                        updateBroadcast();
                    } else if (endTime == 0) {
                        updateBroadcast();
                    } else {
                        toast(getString(R.string.end_before_start_error));
                    }
                }
            }
        }
    }

    @Override
    protected void initUI() {
    }

    @Override
    protected void initData() {
        // The capture mode is read as a Serializable extra and may be null if the caller did not
        // supply it, in which case createBroadcast sets no projection.
        mCaptureMode = ((AirCaptureManager.CaptureMode) getIntent().getSerializableExtra(
                "capture_mode"));
        credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES));
        credential.setBackOff(new ExponentialBackOff());
        // The live start event must already hold a YtLiveInfo, because its account name and type
        // select the Google account the credential acts for.
        YtLiveInfo info = LivePlatformManager.getInstance().getOnLiveStartEvent().getYtLiveInfo();
        credential.setSelectedAccount(new Account(info.getAccountName(), info.getAccountType()));
        Logger.getLogger(getClass()).i("ldh", credential.getSelectedAccount().name);
        // The launching intent must carry an extras bundle; a missing or empty id switches the
        // screen to create mode with both times unset.
        id = getIntent().getExtras().getString("id");
        if (TextUtils.isEmpty(id)) {
            headerTitle.setText(getString(R.string.youtube_create_broadcast));
            id = "";
            startTime = 0;
            endTime = 0;
        } else {
            headerTitle.setText(getString(R.string.youtube_update_broadcast));
            // The loading dialog stays up until setBroadcastMsg or one of the error paths in
            // getBroadcastMsg dismisses it.
            showDialog();
            getBroadcastMsg(id);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, which keeps the previous time or skips the
        // retry.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_TIME_CHANGE) {
            if (resultCode == RESULT_OK) {
                // The new time replaces the stored one before the label is reformatted from it.
                startTime = data.getExtras().getLong("time");
                setStartTime();
            }
        } else if (requestCode == END_TIME_CHANGE) {
            if (resultCode == RESULT_OK) {
                endTime = data.getExtras().getLong("time");
                setEndTime();
            }

        } else if (requestCode == 251) {
            // 251 returns from the authorization screen launched by createBroadcast; on success
            // the insert is attempted again with the same form values.
            if (resultCode == RESULT_OK) {
                createBroadcast();
            }
        } else if (requestCode == 250) {
            // 250 is the same recovery for getBroadcastMsg, which refetches the stored id.
            if (resultCode == RESULT_OK) {
                getBroadcastMsg(id);
            }
        }
    }

    /**
     * 设置起始时间文字
     */
    private void setStartTime() {
        // 0 shows the default placeholder text. Otherwise the millis are formatted as a medium
        // date with a short time, in Chinese when the language manager reports Chinese and in
        // English otherwise.
        if (startTime == 0) {
            tvStartTime.setText(getString(R.string.youtube_start_time_default));
        } else {
            Date date = new Date(startTime);
            String time;
            if (AirLanguageManager.getInstance().isCurrentLanguage("中文")) {
                time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
                        Locale.CHINESE).format(date);
            } else {
                time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
                        Locale.ENGLISH).format(date);
            }
            tvStartTime.setText(time);
        }
    }

    /**
     * 设置结束时间文字
     */
    private void setEndTime() {
        // Mirrors setStartTime for the end row, with its own placeholder for an unset end.
        if (endTime == 0) {
            tvEndTime.setText(getString(R.string.youtube_end_time_default));
        } else {
            Date date = new Date(endTime);
            String time;
            if (AirLanguageManager.getInstance().isCurrentLanguage("中文")) {
                time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
                        Locale.CHINESE).format(date);
            } else {
                time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
                        Locale.ENGLISH).format(date);
            }
            tvEndTime.setText(time);
        }
    }

    /**
     * 更新直播间信息
     */
    private void updateBroadcast() {
        // No-op while nothing is loaded, for example when confirm is tapped in update mode before
        // the fetch has returned.
        if (liveBroadcast != null) {
            showDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A fresh YouTube client is built for each request, around the shared
                    // transport, JSON factory and credential.
                    YouTube youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential)
                            .setApplicationName(BroadcastActivity.this.getPackageName())
                            .build();
                    // The loaded snippet is modified in place, so liveBroadcast keeps the new
                    // values even if the update call fails.
                    LiveBroadcastSnippet liveBroadcastSnippet = liveBroadcast.getSnippet();
                    if (startTime == 0) {
                        liveBroadcastSnippet.setScheduledStartTime(
                                new DateTime(System.currentTimeMillis()));
                    } else {
                        liveBroadcastSnippet.setScheduledStartTime(new DateTime(startTime));
                    }
                    // With no end time set, the snippet's scheduled end is left as it was loaded.
                    if (endTime != 0) {
                        liveBroadcastSnippet.setScheduledEndTime(new DateTime(endTime));
                    }
                    liveBroadcastSnippet.setDescription(
                            edDescription.getText().toString());
                    liveBroadcastSnippet.setTitle(
                            edTitle.getText().toString());
                    try {
                        // Only the snippet and contentDetails parts are sent in the update; status
                        // is not part of the request.
                        final LiveBroadcast returnBroadcast = youtube.liveBroadcasts().update(
                                "snippet,contentDetails", liveBroadcast).execute();
                        Logger.getLogger(getClass()).i("ldh", returnBroadcast.toPrettyString());
                        // headerTitle is set to null by the binder's unbind, so this check skips
                        // the UI callback once the views have been released.
                        if (headerTitle != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Subscribers on the default EventBus receive the updated
                                    // broadcast before the screen closes.
                                    EventBus.getDefault().post(returnBroadcast);
                                    dismissDialog();
                                    BroadcastActivity.this.finish();
                                }
                            });
                        }
                    } catch (final GoogleJsonResponseException e) {
                        if (headerTitle != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                    // The reason of the first reported error is mapped through
                                    // Utils.getCode for the toast; without error details the
                                    // "default" key is used instead.
                                    if (e.getDetails() != null && e.getDetails().getErrors() != null
                                            && e.getDetails().getErrors().size() > 0) {
                                        toast(Utils.getCode(e.getDetails().getErrors().get(0).getReason()), getString(R.string.update_fail));
                                    } else {
                                        toast(Utils.getCode("default"), getString(R.string.update_fail));
                                    }

                                }
                            });
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        if (edTitle != null) {
                            dialog.dismiss();
                            toast(getString(R.string.network_error));
                        }
                    }
                }
            }).start();
        }

    }

    /**
     * 创建直播间
     */
    private void createBroadcast() {
        // The dialog is shown first, and a new LiveBroadcast is then assembled from scratch on a
        // worker thread from the current form fields.
        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                YouTube youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential)
                        .setApplicationName(BroadcastActivity.this.getPackageName())
                        .build();
                LiveBroadcastSnippet liveBroadcastSnippet = new LiveBroadcastSnippet();
                if (startTime == 0) {
                    liveBroadcastSnippet.setScheduledStartTime(
                            new DateTime(System.currentTimeMillis()));
                } else {
                    liveBroadcastSnippet.setScheduledStartTime(new DateTime(startTime));
                }
                if (endTime != 0) {
                    liveBroadcastSnippet.setScheduledEndTime(new DateTime(endTime));
                }
                liveBroadcastSnippet.setDescription(
                        edDescription.getText().toString());
                liveBroadcastSnippet.setTitle(
                        edTitle.getText().toString());
                LiveBroadcastStatus status = new LiveBroadcastStatus();
                // New broadcasts are always created with public privacy status.
                status.setPrivacyStatus("public");
                LiveBroadcastContentDetails details = new LiveBroadcastContentDetails();
                // Only LIVE capture mode sets a 360 projection; other modes leave the projection
                // unset in the content details.
                if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE) {
                    details.setProjection("360");
                }
                LiveBroadcast broadcast = new LiveBroadcast();
                broadcast.setSnippet(liveBroadcastSnippet);
                broadcast.setStatus(status);
                broadcast.setContentDetails(details);
                try {
                    // Unlike update, the insert sends the status and contentDetails parts along
                    // with the snippet.
                    final LiveBroadcast returnedBroadcast = youtube.liveBroadcasts().insert(
                            "snippet,status,contentDetails", broadcast).execute();
                    Log.i("cyn-test", returnedBroadcast.toPrettyString());
                    if (headerTitle != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A successful creation is counted in analytics before the result
                                // is broadcast and the screen finishes.
                                ARVAnalytics.count(BroadcastActivity.this, AnalyticsEvent.CAMERA_PAGE_YOUTUBE_CREATE_ROOM_SUCCESS);
                                EventBus.getDefault().post(returnedBroadcast);
                                dismissDialog();
                                BroadcastActivity.this.finish();
                            }
                        });
                    }
                } catch (final UserRecoverableAuthIOException userRecoverableException) {
                    if (headerTitle != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                            }
                        });
                        userRecoverableException.printStackTrace();
                        // The exception carries an intent that asks the user to grant access; its
                        // result returns with code 251 and retries the insert.
                        Intent intent = userRecoverableException.getIntent();
                        BroadcastActivity.this.startActivityForResult(intent, 251);
                    }
                } catch (final GoogleJsonResponseException e) {
                    if (headerTitle != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                e.printStackTrace();
                                dismissDialog();
                                // This API message means the account cannot stream live, so the
                                // YoutubeAuthDialog is shown with the account name instead of a
                                // toast; its listener offers the channel page or a tutorial.
                                if (e.getDetails() != null && e.getDetails().getMessage() != null
                                        && e.getDetails().getMessage().contains("The user is not enabled for live streaming.")) {
                                    ytDialog.init(credential.getSelectedAccountName(), listener);
                                    ytDialog.show
                                            (getSupportFragmentManager());
                                } else if (e.getDetails() != null && e.getDetails().getErrors() != null
                                        && e.getDetails().getErrors().size() > 0) {

                                    // Other API errors show the create_fail text with the code
                                    // mapped from the first error's reason.
                                    toast(Utils.getCode(e.getDetails().getErrors().get(0).getReason()), getString(R.string.create_fail));
                                } else {
                                    toast(Utils.getCode("default"), getString(R.string.create_fail));
                                }

                            }
                        });
                    }
                } catch (Exception e) {
                    if (edTitle != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                toast(getString(R.string.network_error));
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * 请求直播间信息
     */
    private void getBroadcastMsg(final String id) {
        // Runs the list call on its own thread; success is delivered through setBroadcastMsg,
        // which moves the form update onto the UI thread itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                YouTube youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential)
                        .setApplicationName(BroadcastActivity.this.getPackageName())
                        .build();
                try {
                    LiveBroadcastListResponse liveBroadcastListResponse =
                            youtube.liveBroadcasts().list("snippet,contentDetails")
                                    .setId(id)
                                    .execute();
                    Log.i("cyn-test", liveBroadcastListResponse.toPrettyString());
                    // Only the first matching item is used, and an empty result passes null, which
                    // sends the screen back to create mode.
                    if (liveBroadcastListResponse.getItems().size() == 0) {
                        setBroadcastMsg(null);
                    } else {
                        setBroadcastMsg(liveBroadcastListResponse.getItems().get(0));
                    }
                } catch (final UserRecoverableAuthIOException userRecoverableException) {
                    if (headerTitle != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                            }
                        });
                        userRecoverableException.printStackTrace();
                        Intent intent = userRecoverableException.getIntent();
                        // Result code 250 makes onActivityResult refetch the broadcast after the
                        // user grants access.
                        BroadcastActivity.this.startActivityForResult(intent, 250);
                    }
                } catch (final GoogleJsonResponseException e) {
                    if (headerTitle != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                if (e.getDetails() != null && e.getDetails().getErrors() != null
                                        && e.getDetails().getErrors().size() > 0) {
                                    // Fetch failures reuse the network_error text, prefixed by the
                                    // code mapped from the first error's reason.
                                    toast(Utils.getCode(e.getDetails().getErrors().get(0).getReason()), getString(R.string.network_error));
                                } else {
                                    toast(Utils.getCode("default"), getString(R.string.network_error));
                                }

                            }
                        });
                    }
                } catch (Exception e) {
                    if (edTitle != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                toast(getString(R.string.network_error));
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * 设置直播间信息
     *
     * @param liveBroadcast 直播间数据类
     */
    public void setBroadcastMsg(final LiveBroadcast liveBroadcast) {
        // The field is assigned on the calling worker thread, before the posted UI update runs.
        this.liveBroadcast = liveBroadcast;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (edTitle != null) {
                    dismissDialog();
                    // Null means no broadcast matched the id, so the form and the id are cleared
                    // and confirm will then create instead of update.
                    if (liveBroadcast == null) {
                        id = "";
                        edTitle.setText("");
                        edDescription.setText("");
                        startTime = 0;
                        endTime = 0;
                    } else {
                        edTitle.setText(liveBroadcast.getSnippet().getTitle());
                        // Moves the cursor to the end of the loaded title, so editing continues
                        // after the existing text.
                        edTitle.setSelection(edTitle.getText().toString().length());
                        if (liveBroadcast.getSnippet().getDescription() != null) {
                            edDescription.setText(liveBroadcast.getSnippet().getDescription());
                            edDescription.setSelection(
                                    edDescription.getText().toString().length());
                        }
                        // The loaded start is copied as epoch millis; a missing scheduled end
                        // becomes 0, the unset marker.
                        startTime = liveBroadcast.getSnippet().getScheduledStartTime().getValue();
                        if (liveBroadcast.getSnippet().getScheduledEndTime() == null) {
                            endTime = 0;
                        } else {
                            endTime = liveBroadcast.getSnippet().getScheduledEndTime().getValue();
                        }
                    }
                    // Both labels refresh on either branch, so after a null result they show their
                    // default texts.
                    setStartTime();
                    setEndTime();
                }

            }
        });
    }

    /**
     * Shown by createBroadcast when the account cannot stream live; listener handles its cancel,
     * browser and tutorial actions.
     */
    private YoutubeAuthDialog ytDialog = new YoutubeAuthDialog();

    private YoutubeAuthDialog.YoutubeAuthListener listener = new YoutubeAuthDialog.YoutubeAuthListener() {
        @Override
        public void onCancel() {
            if (ytDialog != null) {
                ytDialog.dismiss();
            }
        }

        @Override
        public void onBrowser() {
            // Dismisses the dialog, then opens the channel creation page inside WebPageActivity
            // with a localized title.
            ytDialog.dismiss();
            String url = "https://www.youtube.com/create_channel?upsell=channel&next=%2Fmy_videos%3Fo%3DU";
            Intent intent = new Intent(BroadcastActivity.this, WebPageActivity.class);
            intent.putExtra("title", BroadcastActivity.this.getString(R.string.channel_open_with_browser));
            intent.putExtra("url", url);
            BroadcastActivity.this.startActivity(intent);
        }

        @Override
        public void onTutorial() {
            String url;
            // Chooses one tutorial page for a non-Chinese language and another for Chinese, then
            // opens it in WebPageActivity without dismissing the dialog.
            if (!AirLanguageManager.getInstance().isCurrentLanguage("中文")) {
                url = "https://support.insta360.com/supportcourse?post_id=2426&name=air&tab_type=1";
            } else {
                url = "https://support.insta360.com/supportcourse?post_id=2424&name=air&tab_type=1";
            }
            Intent intent = new Intent(BroadcastActivity.this, WebPageActivity.class);
            String title = BroadcastActivity.this.getString(R.string.youtube_channel_tutorial);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            BroadcastActivity.this.startActivity(intent);
        }
    };


    /**
     * 显示dialog
     */
    private void showDialog() {
        // Each call creates a new loading dialog and replaces the stored reference.
        dialog = DailogUtils.showUnbindAlertView
                (this, getString(R.string.loading), 0);
    }

    /**
     * 隐藏dialog
     */
    private void dismissDialog() {
        // The field is null until the first showDialog, so an early dismiss does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
