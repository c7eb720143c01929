/*
 * Binds contact entries to rows of view_contact_us_item, showing a localized primary label and
 * then either a value or an arrow.
 */
package com.melsatra.insta360air.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.setting.contact_items.ContactItem;
import com.melsatra.insta360air.util.StrKit;

public class ContactUsAdapter extends BGARecyclerViewAdapter<ContactItem> {
    public ContactUsAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_contact_us_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, ContactItem model) {
        helper.getTextView(R.id.primaryTextView).setText(StrKit.getString(model.getPrimaryTextResId()));
        // A null value gives a row with an arrow and no value view; otherwise the value shows and
        // the arrow is removed. Both views are set on every bind because rows are recycled.
        if(model.getValueText() == null){
            helper.getView(R.id.arrow).setVisibility(View.VISIBLE);
            helper.getView(R.id.valueTextView).setVisibility(View.GONE);
        }else{
            helper.getView(R.id.arrow).setVisibility(View.GONE);
            helper.getView(R.id.valueTextView).setVisibility(View.VISIBLE);
            helper.getTextView(R.id.valueTextView).setText(model.getValueText());
        }
    }
}
