/*
 * Shows a fixed prompt with an image and a confirm button. The only runtime choice is the image,
 * which initDialogView picks from the application's current locale. Tapping sure dismisses the
 * dialog and then calls the listener. onClick calls the listener without a check, so
 * setContributeListener must be called before the button can be tapped.
 */
package com.melsatra.insta360air.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.ui.base.LayoutId;

import java.util.Locale;

@LayoutId(R.layout.dialog_contribute)
public class ContributeDialog extends InstaDialog {

    @Bind(R.id.image)
    ImageView image;
    @Bind(R.id.text_title)
    TextView textTitle;
    @Bind(R.id.sure)
    Button sure;

    private ContributeListener contributeListener;

    @Override
    protected void initDialogView(View rootView) {
        AirApplication mApp = (AirApplication) Singleton.get(AirApplication.class);
        Locale locale = mApp.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // The check uses contains rather than equals, so any language code holding "zh" swaps in
        // the ic_phone_cn image. Every other language keeps the image set in the layout.
        if (language.contains("zh")) {
            image.setImageResource(R.mipmap.ic_phone_cn);
        }
    }

    @OnClick(R.id.sure)
    public void onClick() {
        dismiss();
        contributeListener.onContributeDialogConfirm();
    }

    public void setContributeListener(ContributeListener contributeListener) {
        this.contributeListener = contributeListener;
    }

    public interface ContributeListener {
        void onContributeDialogConfirm();
    }
}
