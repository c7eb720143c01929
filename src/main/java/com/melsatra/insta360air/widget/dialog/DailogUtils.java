/*
 * Static helpers that build and show modal alert dialogs from layout resources, or that open two
 * dialog fragments for live info. Each dialog method inflates a layout and fills or hides its
 * texts. It wires the buttons so that a tap first calls the optional listener and then dismisses.
 * It turns off cancelling on outside touch, shows the dialog, and returns it so the caller can
 * keep it or close it. Sizes given in dp pass through dip2px. The fragment helpers cast the
 * Context to FragmentActivity to reach its support fragment manager, so they need an activity of
 * that type.
 */
package com.melsatra.insta360air.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.apiresult.live.GetInsta360LiveInfoResultData;
import com.melsatra.insta360air.ui.view.CircularProgress;

/**
 * 对话框|提示框工具类
 */
public class DailogUtils {
    private static Button sureOrCancel;
    private static ProgressBar progressBar;
    private static ProgressBar exportBar;
    private static ImageView imageView;
    private static TextView activeText;
    private static Button activeBtn;

    /**
     * Shows a square status box for an unbind step. Type 0 shows the CircularProgress spinner,
     * type 1 the setting_ic_right icon, and type 2 the toast_ic_blackclose_n icon. Any other type
     * leaves both views as the layout defines them. No button closes this dialog, so it stays
     * until the caller dismisses the returned Dialog or the back key cancels it.
     */
    public static Dialog showUnbindAlertView(Context mContext, String unbindDesc, int type) {
        final Dialog dialog = new Dialog(mContext, R.style.alertView);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.progress_dialog, null);
        TextView tvUnbindDesc = (TextView) dialogView.findViewById(R.id.tv_unbind_desc);
        tvUnbindDesc.setText(unbindDesc);
        CircularProgress pbUnbinding = (CircularProgress) dialogView.findViewById(R.id.pb_unbinding);
        ImageView ivResult = (ImageView) dialogView.findViewById(R.id.iv_result);
        // A 150 dp minimum on both sides keeps the box square even for a short description. At
        // density 2.0 that is 150 * 2.0 + 0.5 = 300.5, truncated to 300 px.
        int dialogViewWidth = dip2px(mContext, 150);
        dialogView.setMinimumWidth(dialogViewWidth);
        int dialogViewHeight = dip2px(mContext, 150);
        dialogView.setMinimumHeight(dialogViewHeight);
        if (type == 0) {
            pbUnbinding.setVisibility(View.VISIBLE);
            ivResult.setVisibility(View.GONE);
        } else if (type == 1) {
            pbUnbinding.setVisibility(View.GONE);
            ivResult.setVisibility(View.VISIBLE);
            ivResult.setBackgroundResource(R.mipmap.setting_ic_right);
        } else if (type == 2) {
            pbUnbinding.setVisibility(View.GONE);
            ivResult.setVisibility(View.VISIBLE);
            ivResult.setBackgroundResource(R.mipmap.toast_ic_blackclose_n);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.show();
        return dialog;
    }


    /**
     * Builds an alert whose buttons are created in code. The positive button comes first, then one
     * button for each otherButtons entry, each paired with the listener at the same index.
     * Backgrounds depend on the count so that the corners fit together. With no other buttons, the
     * positive button is a single bottom button. With one, the two sit side by side as left and
     * right. With two or more, they stack vertically and only the last uses the bottom shape.
     */
    public static Dialog showAtlasAlertView(Context mContext,
                                            String title, String message, String positiveButton, final OnAlertViewClickListener positiveListener,
                                            final String[] otherButtons, final OnAlertViewClickListener[] otherButtonListeners) {
        final Dialog dialog=new Dialog(mContext, R.style.alertView);;
        View dialogView= LayoutInflater.from(mContext).inflate(R.layout.alertview, null);
        TextView titleTextView=(TextView)dialogView.findViewById(R.id.titleTextView);
        titleTextView.setTextColor(mContext.getResources().getColor(R.color.black_a99));
        TextView messageTextView=(TextView)dialogView.findViewById(R.id.messageTextView);
        messageTextView.setTextColor(mContext.getResources().getColor(R.color.black_a99));
        // Comparing with "" is an emptiness check; a null or empty title or message removes its
        // view with GONE so no blank gap is left.
        if (title==null || title.equalsIgnoreCase("")){
            titleTextView.setVisibility(View.GONE);
        }else{
            titleTextView.setText(title);
        }
        if(message==null || message.equalsIgnoreCase("")){
            messageTextView.setVisibility(View.GONE);
        }else{
            messageTextView.setText(message);
        }
        Button pButton = new Button(mContext);
        // MATCH_PARENT with weight 1.0 makes the buttons share a horizontal row equally; the
        // height is fixed at 44 dp.
        pButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(mContext, 44),1.0f));
        pButton.setTextColor(mContext.getResources().getColor(R.color.black_a99));
        final LinearLayout buttonLayout=(LinearLayout)dialogView.findViewById(R.id.buttonLayout);
        // Example: otherButtons {"Cancel"} gives a horizontal row, with the positive button on the
        // left (alert_left_button) and Cancel on the right (alert_right_button). {"A","B"} gives a
        // vertical stack of positive (middle), A (middle), then B (bottom).
        if((otherButtons==null || otherButtons.length==0)){
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            pButton.setBackgroundResource(R.drawable.alert_bottom_button);
        }else if(otherButtons.length==1){
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            pButton.setBackgroundResource(R.drawable.alert_left_button);
        }else{
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            pButton.setBackgroundResource(R.drawable.alert_middle_button);
        }
        pButton.setText(positiveButton);
        pButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog on screen.
                if(positiveListener!=null){positiveListener.OnAlertViewClick();}
                dialog.dismiss();
            }
        });
        buttonLayout.addView(pButton);
        if(otherButtons!=null && otherButtons.length>0){
            for (int i=0; i < otherButtons.length; i++) {
                // The anonymous listener captures a final copy of i, so each button later looks up
                // its own listener by that index.
                final int index=i;
                Button otherButton = new Button(mContext);
                otherButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(mContext, 44),1.0f));
                otherButton.setText(otherButtons[i]);
                otherButton.setTextColor(mContext.getResources().getColor(R.color.black_a99));
                if (1 == otherButtons.length){
                    otherButton.setBackgroundResource(R.drawable.alert_right_button);
                }else{
                    if(i<otherButtons.length-1){
                        otherButton.setBackgroundResource(R.drawable.alert_middle_button);
                    }else {
                        otherButton.setBackgroundResource(R.drawable.alert_bottom_button);
                    }
                }
                otherButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null listener array or a null entry means that button only dismisses
                        // the dialog.
                        if (otherButtonListeners != null && otherButtonListeners[index] != null) {
                            otherButtonListeners[index].OnAlertViewClick();
                        }
                        dialog.dismiss();
                    }
                });
                buttonLayout.addView(otherButton);
            }
        }
        // Only the width gets a minimum (250 dp); the height follows the content.
        int dialogViewWidth = dip2px(mContext, 250);
        dialogView.setMinimumWidth(dialogViewWidth);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.show();
        return dialog;
    }

    //两个按钮的提示框
    public static Dialog showAlertView(Context mContext,String message, String positiveButton,
                                       final OnAlertViewClickListener positiveListener,
                                       String otherButton,
                                       final OnAlertViewClickListener otherButtonListeners, int res) {
        // Uses the fixed activealertview layout instead of buttons built in code. It holds an
        // optional icon, a message and two preset buttons. A res of 0 keeps the layout's icon. An
        // empty label hides its button with INVISIBLE rather than GONE, so the hidden button still
        // takes up its space and gets no click listener.
        final Dialog dialog=new Dialog(mContext, R.style.activity_translucent);
        View dialogView= LayoutInflater.from(mContext).inflate(R.layout.activealertview, null);
        TextView activeText= (TextView) dialogView.findViewById(R.id.active_text);
        Button activeBtn= (Button) dialogView.findViewById(R.id.active_btn);
        Button sureOrCancel= (Button) dialogView.findViewById(R.id.sureOrCancel);
        ImageView imageView=(ImageView)dialogView.findViewById(R.id.dialog_icon);
        if (res!=0){
            imageView.setImageResource(res);
        }
        // Unlike the buttons, an empty message uses GONE, so the text row takes no space.
        if (message==null || message.equalsIgnoreCase("")){
            activeText.setVisibility(View.GONE);
        }else{
            activeText.setText(message);
        }
        if(positiveButton==null || positiveButton.equalsIgnoreCase("")){
            activeBtn.setVisibility(View.INVISIBLE);
        }else{
            activeBtn.setText(positiveButton);
            activeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(positiveListener!=null){
                        positiveListener.OnAlertViewClick();
                    }
                    dialog.dismiss();
                }
            });
        }
        if(otherButton==null || otherButton.equalsIgnoreCase("")){
            sureOrCancel.setVisibility(View.INVISIBLE);
        }else{
            sureOrCancel.setText(otherButton);
            // A tap calls the listener if one was given and then dismisses, the same order as the
            // positive button.
            sureOrCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(otherButtonListeners!=null){
                        otherButtonListeners.OnAlertViewClick();
                    }
                    dialog.dismiss();
                }
            });
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.show();
        return dialog;
    }

    //两个按钮的提示框，可显示进度条
    public static Dialog showAlertView(Context mContext,String message, String positiveButton,
                                       final OnAlertViewClickListener positiveListener,
                                       String otherButton,
                                       final OnAlertViewClickListener otherButtonListeners, int res, boolean isShowProBar) {
        // Works like the seven-argument showAlertView, plus a pro_bar ProgressBar. The bar is made
        // VISIBLE only when isShowProBar is true; otherwise it keeps whatever visibility the
        // layout gives it.
        final Dialog dialog=new Dialog(mContext, R.style.activity_translucent);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.activealertview, null);
        TextView activeText= (TextView) dialogView.findViewById(R.id.active_text);
        Button activeBtn= (Button) dialogView.findViewById(R.id.active_btn);
        Button sureOrCancel= (Button) dialogView.findViewById(R.id.sureOrCancel);
        ImageView imageView=(ImageView)dialogView.findViewById(R.id.dialog_icon);
        ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.pro_bar);
        if (isShowProBar) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (res != 0) {
            imageView.setImageResource(res);
        }
        if (message == null || message.equalsIgnoreCase("")) {
            activeText.setVisibility(View.GONE);
        } else {
            activeText.setText(message);
        }
        if(positiveButton==null || positiveButton.equalsIgnoreCase("")){
            activeBtn.setVisibility(View.INVISIBLE);
        }else{
            activeBtn.setText(positiveButton);
            activeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(positiveListener!=null){
                        positiveListener.OnAlertViewClick();
                    }
                    dialog.dismiss();
                }
            });
        }
        if(otherButton==null || otherButton.equalsIgnoreCase("")){
            sureOrCancel.setVisibility(View.INVISIBLE);
        }else{
            sureOrCancel.setText(otherButton);
            sureOrCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (otherButtonListeners != null) {
                        otherButtonListeners.OnAlertViewClick();
                    }
                    dialog.dismiss();
                }
            });
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);

        dialog.show();
        return dialog;
    }

    /**
     * Callback for one button of the alert dialogs above; it is invoked just before that dialog is
     * dismissed.
     */
    public interface OnAlertViewClickListener {
        void OnAlertViewClick();
    }
    public interface OnDeleteAlertViewClickListener {
        void OnAlertViewClick(boolean isDelete);
    }
    /**
     * Converts dp to pixels using the screen density, and adding 0.5 before the int cast rounds to
     * the nearest pixel for positive values. Example: 44 dp at density 2.625 gives 115.5 + 0.5 =
     * 116.0, so 116 px.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Opens LiveInfoFragment with the given live data under the tag "live". The two numeric and
     * four boolean arguments are the same on every call.
     */
    public static LiveInfoFragment showLiveInfoDailog(Context mContext,GetInsta360LiveInfoResultData getInsta360LiveInfoResultData){
        LiveInfoFragment fragment = LiveInfoFragment.newInstance(10, 10, false, false, false, false ,getInsta360LiveInfoResultData);
        fragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), "live");
        return fragment;
    }
    /**
     * Same pattern for LiveSureDialogFragment, passing title and desc under the tag "live_sure",
     * which the fragment manager can later use to find it.
     */
    public static LiveSureDialogFragment showLiveSureDailog(Context mContext,String title,String desc){
        LiveSureDialogFragment fragment = LiveSureDialogFragment.newInstance(10, 10, false, false, false, false,title,desc);
        fragment.show(((FragmentActivity) mContext).getSupportFragmentManager(), "live_sure");
        return fragment;
    }
}
