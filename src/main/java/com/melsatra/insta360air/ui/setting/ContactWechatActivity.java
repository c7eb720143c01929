/*
 * Lets the user save a bundled QR image into the device's photo gallery, then shows a confirmation
 * dialog. A tap starts a worker thread that decodes the image, inserts it into MediaStore and asks
 * the media scanner to pick it up. onSaveSuccess then moves back to the UI thread to show the
 * dialog.
 */
package com.melsatra.insta360air.ui.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import butterknife.OnClick;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.ui.base.BaseActivity;
import com.melsatra.insta360air.ui.base.LayoutId;

@LayoutId(R.layout.activity_contact_wechat)
public class ContactWechatActivity extends BaseActivity {

    @Override
    protected void initUI() {
    }

    @Override
    protected void initData() {
    }

    @OnClick(R.id.saveButton)
    public void onSaveButtonClick(View v) {
        // Decoding and writing the image run off the main thread so the UI stays responsive.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.qr);
                MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "insta360_official_weixin", "qr");
                // The scan request is meant to make the saved image show up in gallery apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("content://" + Environment.getExternalStorageDirectory())));
                onSaveSuccess();
            }
        }).start();
    }

    private void onSaveSuccess() {
        // Dialogs must be built on the UI thread, but this method is called from the worker
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ContactWechatActivity.this);
                builder.setMessage(R.string.save_success);
                builder.show();
            }
        });
    }

}
