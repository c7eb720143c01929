/*
 * Dialog about YouTube channel access that shows a message built from the account name and passes
 * three user actions to a YoutubeAuthListener. init must run before the view is set up, because
 * initDialogView formats the account into the message and every action calls the listener without
 * a null check. The browser and cancel buttons are bound through the generated binder, while the
 * channel_open row uses its own touch listener.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.LayoutId;

@LayoutId(R.layout.dialog_youtube_auth)
public class YoutubeAuthDialog extends InstaDialog {

    @Bind(R.id.channel_no_access_tv)
    TextView tvChannelMsg;

    @Bind(R.id.channel_open)
    LinearLayout llChannelOpen;
    @Bind(R.id.channel_open_tv)
    TextView tvChannelOpen;
    @Bind(R.id.channel_open_ll)
    LinearLayout lineChannelOpen;

    private String account;
    private YoutubeAuthListener listener;

     @Override
     protected void initDialogView(View view) {
         tvChannelMsg.setText(String.format(getString(R.string.channel_no_access_msg),account));
         llChannelOpen.setOnTouchListener(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent event) {
                 // Pressing greys both the row's line and its text as feedback; lifting restores
                 // white and fires onTutorial, so the tutorial callback runs on release, not on
                 // press.
                 switch (event.getAction()) {
                     case MotionEvent.ACTION_DOWN:
                         lineChannelOpen.setBackgroundColor(getResources().getColor(R.color.color_grey));
                         tvChannelOpen.setTextColor(getResources().getColor(R.color.color_grey));
                         break;
                     case MotionEvent.ACTION_UP:
                         lineChannelOpen.setBackgroundColor(getResources().getColor(R.color.white));
                         tvChannelOpen.setTextColor(getResources().getColor(R.color.white));
                         listener.onTutorial();
                         break;
                 }
                 // Returning true consumes every event, so the row receives the whole gesture and
                 // its normal click handling is not reached.
                 return true;
             }
         });
     }


    @OnClick(R.id.channel_browser_btn)
    void browser() {
        listener.onBrowser();
    }

    @OnClick(R.id.channel_cancel_btn)
    void cancel() {
         listener.onCancel();
    }

    public void init(String account, YoutubeAuthDialog.YoutubeAuthListener listener) {
        this.account = account;
        this.listener = listener;
    }

    public interface YoutubeAuthListener {
        void onBrowser();
        void onCancel();
        void onTutorial();
    }

}
