/*
 * Wraps a FooterView as a list row and exposes it through a typed field for the adapter to update.
 */
package com.melsatra.insta360air.community.ui.community.viewholder;

import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360air.community.ui.community.view.FooterView;

public class FooterViewHolder extends RecyclerView.ViewHolder {

    public FooterView mFooterView;

    public FooterViewHolder(FooterView footerView) {
        super(footerView);
        mFooterView = footerView;
    }

}
