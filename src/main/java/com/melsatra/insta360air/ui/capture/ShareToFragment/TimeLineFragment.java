/*
 * Shows a list backed by a PrivacyAdapter, seeded with the "privacy" argument, and returns the
 * adapter's timeline value through the event bus. handleArguments stores the argument. initData
 * shows the list, hides the loading layout and attaches the adapter with a linear layout. confirm
 * posts adapter.getTimeLine() on the default EventBus and then finishes the hosting activity.
 */
package com.melsatra.insta360air.ui.capture.ShareToFragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.adapter.PrivacyAdapter;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.util.UIKit;

import org.greenrobot.eventbus.EventBus;

@LayoutId(R.layout.fragment_share_to)
public class TimeLineFragment extends ShareToFragment{
    @Bind(R.id.list) RecyclerView recyclerView;
    @Bind(R.id.empty_layout) LinearLayout emptyLayout;
    @Bind(R.id.share_to_loading) LinearLayout loadingLayout;
    @Bind(R.id.empty_msg) TextView tvMsg;

    private PrivacyAdapter adapter;
    private String lastPrivacy;
    @Override
    protected void handleArguments(Bundle arguments) {
        // A missing key yields null, and that null is handed unchanged to the adapter in initData.
        lastPrivacy = arguments.getString("privacy");
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {
        UIKit.setVisible(recyclerView, true);
        UIKit.setVisible(loadingLayout, false);

        adapter = new PrivacyAdapter(getActivity(), recyclerView, lastPrivacy);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void getData() {

    }

    @Override
    public void confirm() {
        // Relies on initData having created the adapter first; before that the field is null.
        EventBus.getDefault().post(adapter.getTimeLine());
        getActivity().finish();
    }

    @Override
    public boolean hasData() {
        // Always reports data as present, since getData fetches nothing and the list content comes
        // from the adapter.
        return true;
    }


}
