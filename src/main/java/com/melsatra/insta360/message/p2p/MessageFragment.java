/*
 * Runs the screen for one chat session. onCreateView inflates the layout, and onActivityCreated
 * then reads the session account, type and optional anchor message from the arguments, builds or
 * reloads a MessageListPanelEx on that root view, and registers NIM observers for incoming
 * messages and read receipts. Tapping send turns the input text into a text message and passes it
 * through sendMessage, which checks permission and the blacklist, hands the message to MsgService,
 * shows it in the list at once and reports the outcome to analytics from the async callback. The
 * soft keyboard is shown and hidden by Runnables posted on a shared Handler. onResume and onPause
 * set and clear the SDK's chatting account, and onDestroy unregisters the observers.
 */
package com.melsatra.insta360.message.p2p;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatra.insta360.message.MessageManager;
import com.melsatra.insta360.message.analytics.MessageUmengAnalytics;
import com.melsatra.message.R;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;

import java.util.List;

/**
 * 消息收发模块
 */
public class MessageFragment extends TFragment implements ModuleProxy {
    // constant
    protected static final String TAG = "MessageActivity";

    /**
     * Delay in milliseconds between a touch-down on the input and showing the keyboard.
     */
    private static final int SHOW_LAYOUT_DELAY = 200; // ms

    // view
    private View mRootView;
    private Button mSendBtn;
    private Handler mUIHandler;

    // data
    protected String mSessionId;
    protected EditText mInputPanel;
    protected MessageListPanelEx mMessageListPanel;

    protected SessionTypeEnum mSessionType;

    /**
     * Starts true, so the first show keeps the cursor where the touch put it. After
     * hideInputMethod clears the flag, the next show moves the cursor to the end of the text, e.g.
     * to 5 for "hello".
     */
    private boolean isKeyboardShowed = true;

    private Runnable mHideKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            hideInputMethod();
        }
    };

    private Runnable mShowKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            showInputMethod(mInputPanel);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments are parsed here rather than in onCreateView because the list panel needs
        // mRootView, which onCreateView has already inflated by this point.
        super.onActivityCreated(savedInstanceState);
        parseIntent();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.nim_message_fragment, container, false);
        TextView button = (TextView) mRootView.findViewById(R.id.btn_send);
        button.setText(getString(R.string.send));

        // Created before the input listeners are set up, because the touch listener posts to it.
        mUIHandler = new Handler();

        initInputEditText();

        initSendBtn();

        return mRootView;
    }

    protected IMMessage createTextMessage(String content) {
        return MessageBuilder.createTextMessage(mSessionId, mSessionType, content);
    }

    private void initInputEditText() {
        mInputPanel = (EditText) mRootView.findViewById(R.id.edtTxt_input);
        mInputPanel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Returning false keeps the EditText's own touch handling for focus and
                    // cursor, and the keyboard comes up 200 ms later; hideInputMethod cancels this
                    // runnable if it is still pending.
                    mUIHandler.postDelayed(mShowKeyboardRunnable, SHOW_LAYOUT_DELAY);
                }
                return false;
            }
        });
        mInputPanel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clears the hint on any focus change, gain or loss, so the hint does not come
                // back after the field loses focus.
                mInputPanel.setHint("");
            }
        });
    }

    private void initSendBtn() {
        mSendBtn = (Button) mRootView.findViewById(R.id.btn_send);
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mInputPanel.getText().toString();
                // Empty input is ignored. The field is cleared only when sendMessage accepts the
                // message, so blocked or vetoed text stays for the user to edit.
                if (!TextUtils.isEmpty(content)) {
                    IMMessage textMessage = createTextMessage(content);
                    if (sendMessage(textMessage)) {
                        restoreText(true);
                    }
                }
            }
        });
    }

    private void showInputMethod(EditText editTextMessage) {
        editTextMessage.requestFocus();
        if (!isKeyboardShowed) {
            editTextMessage.setSelection(editTextMessage.getText().length());
            isKeyboardShowed = true;
        }
        // Needs an attached activity, because getActivity() returns null once the fragment is
        // detached.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editTextMessage, 0);

        onInputPanelExpand();
    }

    private void hideInputMethod() {
        isKeyboardShowed = false;
        // Removes a pending show, so a touch just before hiding cannot reopen the keyboard
        // afterwards.
        mUIHandler.removeCallbacks(mShowKeyboardRunnable);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputPanel.getWindowToken(), 0);
        mInputPanel.clearFocus();
    }

    private void hideAllInputLayout(boolean immediately) {
        // immediately posts with no delay; otherwise hiding waits for the system double-tap
        // timeout.
        long delayMillis = immediately ? 0 : ViewConfiguration.getDoubleTapTimeout();
        mUIHandler.postDelayed(mHideKeyboardRunnable, delayMillis);
    }

    // 恢复文本输入
    private void restoreText(boolean clear) {
        if (clear) {
            mInputPanel.setText("");
        }
    }

    private void parseIntent() {
        // mSessionId and mSessionType feed createTextMessage and the chatting account; anchor is
        // null when the arguments hold none.
        mSessionId = getArguments().getString("account");
        mSessionType = (SessionTypeEnum) getArguments().getSerializable("type");

        IMMessage anchor = (IMMessage) getArguments().getSerializable("anchor");

        Container container = new Container(getActivity(), mSessionId, mSessionType, this);
        // If the panel already exists, it is reloaded with the new container and anchor rather
        // than replaced by a second one.
        if (mMessageListPanel == null) {
            mMessageListPanel = new MessageListPanelEx(container, mRootView, anchor, false, false);
        } else {
            mMessageListPanel.reload(container, anchor);
        }

        registerObservers(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the chatting account on leaving pairs with setting it in onResume.
        // mMessageListPanel is already built here, because onActivityCreated runs before any
        // resume or pause.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        mMessageListPanel.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMessageListPanel.onResume();
        NIMClient.getService(MsgService.class).setChattingAccount(mSessionId, mSessionType);
        // While this screen is in front, the hardware volume keys adjust the voice-call stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        // umeng统计
        MessageUmengAnalytics.onFragmentResume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMessageListPanel.onDestroy();
        // Passes false with the same observer objects that parseIntent registered, so exactly
        // those are removed.
        registerObservers(false);

        // umeng统计
        MessageUmengAnalytics.onFragmentPause(this);
    }

    public boolean onBackPressed() {
        hideAllInputLayout(true);
        return mMessageListPanel.onBackPressed();
    }

    public void refreshMessageList() {
        mMessageListPanel.refreshMessageList();
    }

    /**
     * Override point for subclasses: returning false makes sendMessage return false before
     * anything else happens, so nothing is sent and the input text is kept.
     */
    protected boolean isAllowSendMessage(final IMMessage message) {
        return true;
    }

    Observer<List<IMMessage>> incomingMessageObserver =
            new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> messages) {
                    // A null or empty batch is ignored, and no read receipt is sent for it.
                    if (messages == null || messages.isEmpty()) {
                        return;
                    }

                    mMessageListPanel.onIncomingMessage(messages);
                    sendMsgReceipt();       // 发送已读回执
                }
            };

    private Observer<List<MessageReceipt>> messageReceiptObserver =
            new Observer<List<MessageReceipt>>() {
                @Override
                public void onEvent(List<MessageReceipt> messageReceipts) {
                    // The receipt list itself is not inspected; the list panel handles the read
                    // state.
                    receiveReceipt();
                }
            };

    /**
     * 注册或注销消息接收观察者
     */
    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(incomingMessageObserver, register);
        // The receipt observer is attached only when the UI kit options enable receipt handling.
        // The flag is read again on unregister, so both calls act on the receipt observer only if
        // the flag is on both times.
        if (NimUIKitImpl.getOptions().shouldHandleReceipt) {
            service.observeMessageReceipt(messageReceiptObserver, register);
        }
    }

    @Override
    public boolean sendMessage(final IMMessage msg) {
        if (!isAllowSendMessage(msg)) {
            return false;
        }

        // Checks the blacklist for the message's own session id. A blocked contact gets a toast
        // and the method returns false, which leaves the input text in place.
        if (isBackListContact(msg.getSessionId())) {
            MessageManager.getInstance().getDependency().showAirToast(getActivity(), getString(R.string.contact_blocked_tip));
            return false;
        }

        appendTeamMemberPush(msg);

        final IMMessage message = changeToRobotMsg(msg);

        appendPushConfig(message);
        // This method's true result only means the message was handed to the SDK. Delivery success
        // or failure arrives later in this callback, which reports it to analytics.
        NIMClient.getService(MsgService.class)
                .sendMessage(message, false)
                .setCallback(
                        new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void param) {
                                // 发送成功回调
                                MessageUmengAnalytics.Message_PrivateMessageSend(true);
                            }

                            @Override
                            public void onFailed(int code) {
                                // 发送失败回调
                                sendFailWithBlackList(code, message);

                                MessageUmengAnalytics.Message_PrivateMessageSend(false);
                            }

                            @Override
                            public void onException(Throwable exception) {
                                // 发送异常回调
                                exception.printStackTrace();
                                MessageUmengAnalytics.Message_PrivateMessageSend(false);
                            }
                        });

        // Runs right after the message is handed to the SDK, without waiting for the callback, so
        // the message appears in the list straight away.
        mMessageListPanel.onMsgSend(message);

        return true;
    }

    // 是否在黑名单中
    private boolean isBackListContact(String account) {
        return NIMClient.getService(FriendService.class).isInBlackList(account);
    }

    // 输入面板展开时滚动到底部
    @Override
    public void onInputPanelExpand() {
        mMessageListPanel.scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {
    }

    @Override
    public boolean isLongClickEnabled() {
        return true;
    }

    @Override
    public void onItemFooterClick(final IMMessage message) {
    }

    /**
     * 被拉入黑名单(7101)导致发送失败时，将消息标记为成功并插入本地提示
     */
    private void sendFailWithBlackList(int code, IMMessage msg) {
        // Any other failure code leaves the message in its failed state. For 7101, the tip's
        // config disables unread counting, so the tip does not raise the session's unread count.
        if (code == 7101) {
            msg.setStatus(MsgStatusEnum.success);
            // The status is updated in the SDK before the list is refreshed, so the redraw shows
            // the message as sent.
            NIMClient.getService(MsgService.class).updateIMMessageStatus(msg);
            mMessageListPanel.refreshMessageList();
            IMMessage tip = MessageBuilder.createTipMessage(msg.getSessionId(),
                    msg.getSessionType());
            tip.setContent(getActivity().getString(R.string.black_list_send_tip));
            tip.setStatus(MsgStatusEnum.success);
            CustomMessageConfig config = new CustomMessageConfig();
            config.enableUnreadCount = false;
            tip.setConfig(config);
            NIMClient.getService(MsgService.class).saveMessageToLocal(tip, true);
        }
    }

    private void appendTeamMemberPush(IMMessage message) {
    }

    private void appendPushConfig(IMMessage message) {
    }

    private IMMessage changeToRobotMsg(IMMessage message) {
        return message;
    }

    /**
     * *********************** 已读回执 ************************
     */

    private void sendMsgReceipt() {
        // Called after each non-empty incoming batch; the receipt work itself is left to the list
        // panel.
        mMessageListPanel.sendReceipt();
    }

    public void receiveReceipt() {
        mMessageListPanel.receiveReceipt();
    }
}
