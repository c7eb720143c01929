/*
 * Shows the settings screen: a list of SettingItem rows from SettingConfig, a user header view,
 * and a footer line linking to the service agreement and the privacy policy. Tapping a row or a
 * footer link calls that item's doAction with this fragment, and the last row tapped is kept in
 * mItem so activity results can reach its Facebook or Weibo flow. EventBus events for settings,
 * red dots and Facebook or Weibo binding redraw the list. Facebook unbinding events drive a
 * progress dialog and then a result dialog that closes after a short delay. The list adapter is
 * created in initUI, which must run before initData and before any handler that uses the adapter
 * directly.
 */
package com.melsatra.insta360air.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.community.ui.user.SettingUserView;
import com.melsatra.insta360air.event.FbBindEvent;
import com.melsatra.insta360air.event.FbUnbindEvent;
import com.melsatra.insta360air.event.RefreshRedDotEvent;
import com.melsatra.insta360air.event.RefreshSettingsEvent;
import com.melsatra.insta360air.event.WeiboBindEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.service.setting.SettingConfig;
import com.melsatra.insta360air.service.setting.setting_items.Item_facebook_binding;
import com.melsatra.insta360air.service.setting.setting_items.Item_privacy_policy;
import com.melsatra.insta360air.service.setting.setting_items.Item_service_agreement;
import com.melsatra.insta360air.service.setting.setting_items.Item_weibo_binding;
import com.melsatra.insta360air.service.setting.setting_items.SettingItem;
import com.melsatra.insta360air.ui.adapter.SettingAdapter;
import com.melsatra.insta360air.ui.base.BaseFragment;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.widget.dialog.DailogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.PermissionUtils;
import permissions.dispatcher.RuntimePermissions;

/**
 * 设置Fragment
 */
@LayoutId(R.layout.fragment_setting)
@RuntimePermissions
public class SettingFragment extends BaseFragment {

    public static final Logger logger = Logger.getLogger(SettingFragment.class);

    /**
     * These fields are set by SettingFragment$$ViewBinder.bind and reset to null by its unbind, so
     * they are null before binding and after unbinding; this is why onResume and onHiddenChanged
     * check settingUserView.
     */
    @Bind(R.id.titleTextVIew)
    TextView titleTextView;
    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.bottomText)
    TextView bottomTextView;
    @Bind(R.id.set_title)
    RelativeLayout setTitle;
    @Bind(R.id.scrollView)
    ScrollView scrollView;
    @Bind(R.id.set_user)
    SettingUserView settingUserView;

    /**
     * These two items are used only for the footer links: their primary text becomes the link
     * text, and their doAction runs when the link is tapped.
     */
    private SettingItem serviceAgreementItem = new Item_service_agreement();
    private SettingItem privacyPolicyItem = new Item_privacy_policy();
    /**
     * Stays null until initUI creates it, which is why refreshList and onResume check it first.
     */
    private SettingAdapter settingListAdapter;
    private Handler handler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on every resume so they show settings that changed while the fragment
        // was not resumed; skipped if initUI has not built the adapter.
        if (settingListAdapter != null) {
            settingListAdapter.notifyDataSetChanged();
        }
        // A hidden fragment skips the user view refresh; onHiddenChanged does it when the fragment
        // is shown again.
        if (!isHidden() && settingUserView != null) {
            settingUserView.onResume();
        }
    }

    @Override
    protected void handleArguments(Bundle bundle) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the item last tapped in the list. An item opened from a footer link
        // never sets mItem. A Facebook item gets the result only when its callback manager is
        // non-null.
        if (mItem instanceof Item_facebook_binding && ((Item_facebook_binding) mItem).getFbCallbackManager() != null) {
            ((Item_facebook_binding) mItem).getFbCallbackManager().onActivityResult(requestCode, resultCode, data);
        }

        // A Weibo item receives every request code, result code and data unfiltered.
        if (mItem instanceof Item_weibo_binding) {
            ((Item_weibo_binding) mItem).onLoginResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void initUI() {
        settingListAdapter = new SettingAdapter(getActivity(), SettingConfig.getInstance());
        listView.setAdapter(settingListAdapter);
        listView.setFocusable(false);

        // A transparent highlight keeps a pressed link from being painted with the default
        // selection colour.
        bottomTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));

        SpannableString serviceSS = new SpannableString(serviceAgreementItem.getPrimaryText());
        SpannableString policySS = new SpannableString(privacyPolicyItem.getPrimaryText());

        ClickableSpan mySpan1 = new MyClickableSpan(serviceAgreementItem);
        ClickableSpan mySpan2 = new MyClickableSpan(privacyPolicyItem);

        // Each span covers the whole item text: for a 17-character title it runs from 0 to 17, so
        // a tap anywhere on that text triggers the link. getPrimaryText is read again here and
        // must return the same string as above.
        serviceSS.setSpan(mySpan1, 0, serviceAgreementItem.getPrimaryText().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        policySS.setSpan(mySpan2, 0, privacyPolicyItem.getPrimaryText().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The footer reads: agreement prefix, space, service link, space, the "and" string, space,
        // policy link, trailing space. Each SpannableString is appended whole, so its clickable
        // span is kept.
        bottomTextView.setText(getString(R.string.register_agreement) + " ");
        bottomTextView.append(serviceSS);
        bottomTextView.append(" " + getString(R.string.register_and) + " ");
        bottomTextView.append(policySS);
        bottomTextView.append(" ");

        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
        bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        // The event argument is never read, so null is passed. The call only redraws the list and
        // needs the adapter made in initUI.
        onRefreshSettings(null);
    }

    private SettingItem mItem;
    private Dialog mDialog;

    @OnItemClick(R.id.listView)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row whose adapter item is not a SettingItem is ignored and leaves mItem as it was.
        Object itemObj = settingListAdapter.getItem(position);
        if (itemObj instanceof SettingItem) {
            // mItem is stored before doAction, so an activity started by the action can send its
            // result back through onActivityResult to this item.
            mItem = (SettingItem) itemObj;
            mItem.doAction(this);
        }
    }

    @Subscribe
    public void onRefreshSettings(RefreshSettingsEvent event) {
        settingListAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.set_title)
    public void onClick() {
        // A tap on the title bar jumps the scroll view to its top.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Builds a GestureDetector and sends touches on the title bar to it. A single tap up or a
     * double tap posts scroll-to-top plus selection of row 0, and the other callbacks defer to the
     * base listener.
     */
    private void onSetTitleDoubleClick() {

        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return super.onDown(e);
            }

            @Override
            public void onShowPress(MotionEvent e) {
                super.onShowPress(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.i("double_click", "------------onTouch----onSingleTapUp");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                        listView.setSelection(0);
                    }
                });
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.i("double_click", "------------onTouch----onDoubleTap");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                        listView.setSelection(0);
                    }
                });
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return super.onDoubleTapEvent(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onContextClick(MotionEvent e) {
                return super.onContextClick(e);
            }
        });

        setTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("double_click", "------------onTouch");
                return gestureDetector.onTouchEvent(event);
            }
        });

    }

    //fb绑定成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFbBindingEvent(FbBindEvent event) {
        Log.i("zxz", "onFbBindingEvent zzz: receive fb bind event");
        // Redraws the list on the main thread after a successful Facebook bind.
        refreshList();
    }

    //微博绑定成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeiboBindingEvent(WeiboBindEvent event) {
        Log.i("zxz", "weibo bind event");
        // Same redraw as the Facebook case, for a successful Weibo bind.
        refreshList();
    }

    //解绑状态：0 解绑中，1 解绑成功，2 解绑失败；结果对话框稍后自动隐藏并刷新列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFbUnbindingEvent(FbUnbindEvent event) {
        Log.i("zxz", "onFbUnbindingEvent zzz: get unbind event status: " + event.getStatus());
        switch (event.getStatus()) {
            case 0:
                // The progress dialog is kept in mDialog, so the success and failure cases can
                // close it before showing their own dialog.
                mDialog = DailogUtils.showUnbindAlertView(getActivity(), getString(R.string.unbinding), 0);
                break;
            case 1:
                hideUnbindingDialog();
                mDialog = DailogUtils.showUnbindAlertView(getActivity(), getString(R.string.unbind_success), 1);
                // The result dialog now sits in mDialog, so the delayed hide closes the result
                // dialog rather than the progress one.
                hideResultDialogAfter3Seconds();
                break;
            case 2:
                hideUnbindingDialog();
                int errorCode = event.getErrorCode();
                // The error code appears in brackets after the failure text; for example, code 3
                // appends "(3)". The status number itself is passed as the dialog kind.
                mDialog = DailogUtils.showUnbindAlertView(getActivity(), getString(R.string.unbind_fail) + "(" + errorCode + ")", 2);
                hideResultDialogAfter3Seconds();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the user view is refreshed, matching the check in
        // onResume.
        if (!hidden && settingUserView != null) {
            settingUserView.onResume();
        }
    }

    private void refreshList() {
        // The null check means a bind event that arrives before initUI does nothing.
        if (settingListAdapter != null) {
            settingListAdapter.notifyDataSetChanged();
        }
    }

    private void hideUnbindingDialog() {
        // Clearing mDialog after dismiss makes a second call do nothing.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    private void hideResultDialogAfter3Seconds() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Waits 500 ms on a new background thread, so the UI thread is not blocked, then
                // hands the dismiss and list refresh to handler.
                SystemClock.sleep(500);
                // The handler was created on the UI thread, so posting to it does not depend on the
                // fragment still being attached to its activity.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("zxz", "force zzz: after 3s hide dialog");
                        // Dismisses whatever dialog mDialog holds when this runs; if a new unbind
                        // began in the meantime, its dialog is the one closed.
                        hideUnbindingDialog();
                        refreshList();
                    }
                });
            }
        }).start();
    }

    /**
     * Link span for one footer item: it draws the text in a fixed dark grey with an underline and
     * runs the item's action on tap.
     */
    private class MyClickableSpan extends ClickableSpan {
        private SettingItem settingItem;

        public MyClickableSpan(SettingItem settingItem) {
            this.settingItem = settingItem;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default link colour; the rest of the paint stays as the TextView set
            // it.
            ds.setColor(Color.parseColor("#FF4D4D4D"));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            // Uses the same action entry point as a list row tap, but leaves mItem unchanged.
            settingItem.doAction(SettingFragment.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions1, @NonNull int[] grantResults) {
        // Ignores the request code and results and checks the live permission state instead. Once
        // both fine and coarse location are held, it posts RefreshSettingsEvent, which
        // onRefreshSettings receives to redraw the list.
        if (PermissionUtils.hasSelfPermissions(getActivity(), "android.permission.ACCESS_FINE_LOCATION")
                && PermissionUtils.hasSelfPermissions(getActivity(), "android.permission.ACCESS_COARSE_LOCATION")) {
            EventBus.getDefault().post(new RefreshSettingsEvent());
        }
    }

    /**
     * The generated dispatcher calls this only when both location permissions are held.
     */
    @NeedsPermission({
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    })
    public void requestGps() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshRedDot(RefreshRedDotEvent event) {
        // Uses the adapter without a null check, so initUI must already have run.
        settingListAdapter.notifyDataSetChanged();
    }

}
