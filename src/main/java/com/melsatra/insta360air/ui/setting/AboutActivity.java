/*
 * Settings screen that lists about items in a RecyclerView, and a tapped item runs its own action.
 * The adapter is built in initUI and filled from AboutConfig in initData. The list is redrawn when
 * a successful server firmware check finds a later version, or when the camera status becomes
 * absent or ready.
 */
package com.melsatra.insta360air.ui.setting;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.camera.AirCamera;
import com.melsatra.insta360air.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360air.event.GetServerFirmwareVersionEvent;
import com.melsatra.insta360air.service.setting.AboutConfig;
import com.melsatra.insta360air.service.setting.about_items.AboutItem;
import com.melsatra.insta360air.ui.adapter.AboutAdapter;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.CheckCameraDevice;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.ui.base.TransitionEnter;

import org.greenrobot.eventbus.Subscribe;

@CheckCameraDevice
@LayoutId(R.layout.activity_about)
@TransitionEnter(android.R.transition.slide_right)
public class AboutActivity extends BaseActivity implements BGAOnRVItemClickListener {

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    private AboutAdapter aboutAdapter;

    @Override
    protected void initUI() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Created here; initData and every handler below call through aboutAdapter without a null
        // check.
        aboutAdapter = new AboutAdapter(recyclerView);
        recyclerView.setAdapter(aboutAdapter);

        aboutAdapter.setOnRVItemClickListener(this);
    }

    @Override
    protected void initData() {
        aboutAdapter.setData(AboutConfig.getInstance().getItems());
    }

    @Override
    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        AboutItem item = aboutAdapter.getItem(position);
        // Tapping an item without an action does nothing.
        if (item.isHasAction()) {
            item.doAction(this);
        }
    }

    @Subscribe
    public void onServerFirmwareVersionEvent(GetServerFirmwareVersionEvent event) {
        // Only error code 0 counts. In that case the update dialog check runs, and the list
        // refreshes only if the application reports a later firmware version.
        if (event.getErrorCode() == 0) {
            showFirmwareUpdateDialogIfNeeded(1);
            if (application.hasLaterFirmwareVersion()) {
                aboutAdapter.notifyDataSetChangedWrapper();
            }
        }
    }

    @Override
    public void onAirCameraStatusChange(AirCameraStatusChangeEvent event) {
        // Only events with id -100 are handled, and all others return at once.
        if (event.getEventId() != -100) {
            return;
        }
        // ABSENT and READY both redraw the list, and every other status is ignored.
        switch (AirCamera.getInstance().getCameraStatus()) {
            case ABSENT:
            case READY:
                aboutAdapter.notifyDataSetChangedWrapper();
                break;
            default:
                break;
        }
    }
}
