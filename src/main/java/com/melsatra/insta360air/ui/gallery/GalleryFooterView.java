/*
 * Footer view for the gallery that shows a half-height background image and a buy button. The
 * constructor inflates the layout, binds the views, then picks the background for the current
 * language and wires the button to open the purchase link on whichever activity is on top of the
 * stack. display shows or removes the whole footer.
 */
package com.melsatra.insta360air.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.ActivityStack;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.LayoutInjector;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.util.Utils;

@LayoutId(R.layout.view_gallery_footer)
public class GalleryFooterView extends RelativeLayout {

    @Bind(R.id.rootView)
     View rootView;

    @Bind(R.id.btn_buy)
    Button btnBuy;
    @Bind(R.id.iv_bg_half)
    ImageView ivBgHalf;

    /**
     * The layout must be injected before ButterKnife.bind, and both must run before initBg and
     * initBuy, because those two use the bound fields.
     */
    public GalleryFooterView(Context context) {
        super(context);
        LayoutInjector.injectView(this);
        ButterKnife.bind(this);
        initUI();
        initBg();
        initBuy();
    }

    private void initUI() {
    }

    private void initBg() {
        AirApplication application = Singleton.get(AirApplication.class);
        // Chooses between two localized background images based on whether the application context
        // reports Chinese.
        if (Utils.isChinese(application)) {
            ivBgHalf.setImageResource(R.mipmap.photos_ic_defaulthalf);
        } else {
            ivBgHalf.setImageResource(R.mipmap.photos_ic_defaulthalf_en);
        }
    }

    private void initBuy() {
        btnBuy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the top activity from the shared ActivityStack rather than this view's own
                // context to open the link.
                ActivityStack activityStack = Singleton.get(ActivityStack.class);
                Activity topActivity = activityStack.getTopActivity();
                SystemUtils.openPurchaseLink(topActivity);
            }
        });
    }

    /**
     * GONE also removes the footer's space from the layout, not only its drawing.
     */
    public void display(boolean isShow) {
        if (isShow) {
            rootView.setVisibility(VISIBLE);
        } else {
            rootView.setVisibility(GONE);
        }
    }

}
