/*
 * Renders the logo-type tabs as an equal-width strip across the screen and highlights the tab that
 * matches the stored LOGO_TYPE value with an underline and a transparent background. Each bind
 * resizes the title and underline, reads the stored type again and sets the tab's label from its
 * type.
 */
package com.melsatra.insta360air.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.setting.Logo;
import com.melsatra.insta360air.util.SystemUtils;

public class LogoTypeAdapter extends BGARecyclerViewAdapter<Logo.LogoType> {

    Logger logger = Logger.getLogger(LogoAdapter.class);

    private Context mContext;


    public LogoTypeAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_choose_logo_tap_item);
        mContext = context;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, Logo.LogoType logotype) {

        TextView tvTapTitle = helper.getTextView(R.id.tv_tap_title);
        ImageView ivTapBottom = helper.getImageView(R.id.iv_tap_bottom);

        // 修改控件宽度
        RelativeLayout.LayoutParams param1 = (RelativeLayout.LayoutParams) tvTapTitle.getLayoutParams();
        // Each tab gets the screen width divided by the tab count: 1080 pixels across 3 types
        // gives 360 per tab.
        param1.width = getItemWidth();
        tvTapTitle.setLayoutParams(param1);
        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) ivTapBottom.getLayoutParams();
        param2.width = getItemWidth();
        ivTapBottom.setLayoutParams(param2);

        // Read on every bind, so the highlight follows AppValue only once rows rebind; valueOf
        // throws on a stored string that names no constant.
        Logo.LogoType currentlogoType = Logo.LogoType.valueOf(AppValue.get("LOGO_TYPE"));

        if (currentlogoType == logotype) {
            ivTapBottom.setVisibility(View.VISIBLE);
            tvTapTitle.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        } else {
            ivTapBottom.setVisibility(View.GONE);
            tvTapTitle.setBackgroundColor(mContext.getResources().getColor(R.color.logo_tap_unselected));
        }

        // INSTA shows a fixed label, while CUSTOM and NONE use localized strings.
        if (logotype == Logo.LogoType.INSTA) {
            tvTapTitle.setText("Insta360");
        } else if (logotype == Logo.LogoType.CUSTOM) {
            tvTapTitle.setText(mContext.getString(R.string.custom_design_logo));
        } else if (logotype == Logo.LogoType.NONE) {
            tvTapTitle.setText(mContext.getString(R.string.none));
        }
    }

    /**
     * Returns 0 for an empty adapter so the division never runs with a zero divisor; otherwise
     * index 0 of getScreenSize() is split evenly across the items.
     */
    private int getItemWidth() {
        return getItemCount() == 0 ? 0 : SystemUtils.getScreenSize()[0] / getItemCount();
    }
}
