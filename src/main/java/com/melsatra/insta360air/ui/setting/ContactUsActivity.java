/*
 * Shows a vertical list of contact options and runs the tapped option's own action. initUI builds
 * the layout manager and adapter, and initData then fills that adapter from ContactConfig's item
 * list. initData depends on contactUsAdapter having been created in initUI. A phone call goes
 * through makePhoneCall to the permissions dispatcher. The dispatcher either places the call at
 * once or first asks for CALL_PHONE, and onRequestPermissionsResult passes the user's answer back
 * to it.
 */
package com.melsatra.insta360air.ui.setting;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import cn.bingoogolapple.androidcommon.adapter.BGAOnRVItemClickListener;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.service.setting.ContactConfig;
import com.melsatra.insta360air.service.setting.contact_items.ContactItem;
import com.melsatra.insta360air.ui.adapter.ContactUsAdapter;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@LayoutId(R.layout.activity_contact_us)
@RuntimePermissions
public class ContactUsActivity extends BaseActivity implements BGAOnRVItemClickListener {

    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;

    private ContactUsAdapter contactUsAdapter;

    @Override
    protected void initUI() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        contactUsAdapter = new ContactUsAdapter(recyclerView);
        recyclerView.setAdapter(contactUsAdapter);
        // The activity itself handles taps, so onRVItemClick receives every row click.
        contactUsAdapter.setOnRVItemClickListener(this);
    }

    @Override
    protected void initData() {
        contactUsAdapter.setData(ContactConfig.getInstance().getItems());
    }

    public void onRVItemClick(ViewGroup parent, View itemView, int position) {
        // The clicked row position indexes the same list that initData passed to setData.
        ContactItem item = contactUsAdapter.getItem(position);
        item.doAction(this);
    }

    /**
     * Public entry point for contact items. It never dials directly, so the permission check can't
     * be bypassed.
     */
    public void makePhoneCall(String phone) {
        ContactUsActivityPermissionsDispatcher._makePhoneCallWithCheck(this, phone);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result must be forwarded, or a call that waited for permission would never be
        // placed.
        ContactUsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission(Manifest.permission.CALL_PHONE)
    void _makePhoneCall(String phone) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }
}
