/*
 * Shows a live-stream URL with a copy button and a confirm button that dismisses the dialog.
 * setUrl must be called before the view is built, because initDialogView displays url. setListener
 * must be called before a copy tap, because copy() calls listener.onCopy() after placing the
 * stored url on the clipboard.
 */
package com.melsatra.insta360air.widget.dialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.widget.toast.InstaToast;

@LayoutId(R.layout.dialog_live_share)
public class LiveInfoDialog extends InstaDialog {

    @Bind(R.id.live_url)
    TextView tvUrl;

    @OnClick(R.id.copy_btn)
    public void copy() {
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(url);
        listener.onCopy();
    }

    @OnClick(R.id.live_sure_btn)
    public void sure() {
        dismiss();
    }

    private String url;
    private onCopyListener listener;

    public void setUrl(String str) {
        this.url = str;
    }

    public void setListener(onCopyListener listener) {
        this.listener = listener;
    }


    @Override
    protected void initDialogView(View view) {
        tvUrl.setText(url);
    }

    public void toast(String s) {
        InstaToast.makeText(getActivity(), s, 3).show();
    }

    /**
     * Notified after each copy so the caller can react, for example by calling toast.
     */
    public interface onCopyListener {
        public void onCopy();
    }
}
