/*
 * Draws the logo choices for the stored logo type and puts a ring around the active logo. In
 * custom mode the first row is an add tile and later rows load custom logos from AirLogoManager;
 * other modes show each logo's bundled thumbnail.
 */
package com.melsatra.insta360air.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AppValue;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.model.setting.Logo;
import com.melsatra.insta360air.service.AirLogoManager;
import com.bumptech.glide.Glide;

public class LogoAdapter extends BGARecyclerViewAdapter<Logo> {

    Logger logger = Logger.getLogger(LogoAdapter.class);

    private Context mContext;
    private AirLogoManager mWorkAirLogoManager;

    public LogoAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_choose_logo_item);
        mContext = context;
        mWorkAirLogoManager = AirLogoManager.getInstance();
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, Logo logo) {
        // The type is read again from the LOGO_TYPE app value on every bind, and Enum.valueOf
        // throws if the stored string is not an exact constant name.
        Logo.LogoType logoType = Logo.LogoType.valueOf(AppValue.get("LOGO_TYPE"));
        if (logoType != Logo.LogoType.CUSTOM) {
            int resId = logo.getLogoThumbnailResId();
            helper.getImageView(R.id.logoImageView).setImageResource(resId);
        } else {
            if (position == 0) {
                // The add tile uses ic_plus_u once any custom logo exists and ic_plus when none
                // do.
                if (mWorkAirLogoManager.getLogoList(Logo.LogoType.CUSTOM).size() > 0) {
                    Glide.with(mContext).load(R.mipmap.ic_plus_u).into(helper.getImageView(R.id.logoImageView));
                } else {
                    Glide.with(mContext).load(R.mipmap.ic_plus).into(helper.getImageView(R.id.logoImageView));
                }
            } else {
                // Row n shows custom logo n - 1, so the rows must match the custom list shifted by
                // the add tile: row 3 loads the third custom logo, at index 2.
                Glide.with(mContext).load(mWorkAirLogoManager.getLogoList(Logo.LogoType.CUSTOM).get(position - 1).getLogoId()).into(helper.getImageView(R.id.logoImageView));
            }
        }

        // Compared by reference, so only the instance that AirLogoManager reports as current gets
        // the ring.
        if (logo == mWorkAirLogoManager.getCurrentLogo()) {
            helper.getView(R.id.ringView).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.ringView).setVisibility(View.INVISIBLE);
        }
    }

}
