/*
 * Shows a vertical list of either bitrate or resolution choices, picked by the "fromTo" intent
 * extra, and returns the chosen value to the caller. initUI builds the list. A tap stores the
 * value through SettingsPerf, sets a result whose code equals fromTo with the value under "value",
 * and finishes. The back button and the back key both finish without setting a result.
 */
package com.melsatra.insta360air.ui.capture;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.live.LiveParamAdapter;
import com.melsatra.insta360air.service.live.LiveParamItemClickListener;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.util.SettingsPerf;

@LayoutId(R.layout.live_param_layout)
public class LiveParamActivity extends BaseActivity implements LiveParamItemClickListener {

    @Bind(R.id.back_set)
    ImageButton backSet;
    @Bind(R.id.backTitleText)
    TextView backTitleText;

    private LiveParamAdapter mAdapter;

    private RecyclerView mRecyclerView;

    private String[] dataArray;

    private int fromTo;

    private void initView() {
        // A missing extra defaults to 1, which loads the bitrate list; 2 loads the resolution
        // list.
        fromTo = getIntent().getIntExtra("fromTo", 1);
        if (fromTo == 1) {
            dataArray = getResources().getStringArray(R.array.rate_value);

        } else if (fromTo == 2) {
            dataArray = getResources().getStringArray(R.array.resolution_value);
        }
        backTitleText.setText("");
        backTitleText.setTextColor(getResources().getColor(R.color.black));
        initRecyclerView();
    }

    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives fromTo along with the strings, and this activity is registered as
        // its click listener.
        mAdapter = new LiveParamAdapter(this, dataArray, fromTo);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(View view, int position) {
        Intent resultIntent = new Intent();
        // position indexes the same dataArray the adapter was built from, so a tap on row 2
        // returns dataArray[2].
        resultIntent.putExtra("value", dataArray[position]);
        if (fromTo == 1) {//码率
            SettingsPerf.setLiveRate(this,dataArray[position]);
            // Result code 1 means bitrate and 2 means resolution, which lets the caller tell which
            // setting came back.
            this.setResult(1, resultIntent);
        } else if (fromTo == 2) {//分辨率
            SettingsPerf.setLiveResolution(this,dataArray[position]);
            this.setResult(2, resultIntent);
        }
        finish();
    }

    @Override
    protected void initUI() {
        initView();
    }

    @Override
    protected void initData() {

    }

    @OnClick(R.id.back_set)
    public void onClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes without calling setResult, so the caller receives RESULT_CANCELED and
            // no value.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
