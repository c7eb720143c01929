/*
 * Settings row that shows the combined size of two caches and clears them after confirmation. The
 * first cache is the "thumb" folder under the app's external cache directory, and the second is
 * the community cache. Once the user confirms, both are deleted and a RefreshSettingsEvent is
 * posted so the row recomputes its size text.
 */
package com.melsatra.insta360air.service.setting.setting_items;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.Singleton;
import com.melsatra.insta360air.community.util.CommunityUtils;
import com.melsatra.insta360air.event.RefreshSettingsEvent;
import com.melsatra.insta360air.log.Logger;
import com.melsatra.insta360air.ui.setting.SettingFragment;
import com.melsatra.insta360air.util.StrKit;
import com.melsatra.insta360air.util.SystemUtils;
import com.melsatra.insta360air.widget.dialog.CommonConfirmDialog;
import com.xiaoleilu.hutool.FileUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;

/**
 * 清除缓存
 */
public class Item_clear_cache extends SettingItem {

    private static final Logger sLogger = Logger.getLogger(Item_clear_cache.class);

    public Item_clear_cache() {
        id = 35;
        type = 1;
    }

    @Override
    public String getPrimaryText() {
        return StrKit.getString(R.string.clear);
    }

    @Override
    public String getValueText() {
        // Sizes are measured from disk on every call, so the text reflects the current contents of
        // both caches.
        long thumbCacheSize = SystemUtils.getFileSize(getCacheThumbDir());
        long communityCacheSize = CommunityUtils.getCacheSize();
        sLogger.d("thumbCacheSize " + thumbCacheSize);
        sLogger.d("communityCacheSize " + communityCacheSize);
        return transformSize(thumbCacheSize + communityCacheSize);
    }

    @Override
    public void doAction(SettingFragment fragment) {
        CommonConfirmDialog dialog = new CommonConfirmDialog();
        dialog.configureDialog(StrKit.getString(R.string.clean_cache), "");
        dialog.setCommonConfirmDialogListener(new CommonConfirmDialog.CommonConfirmDialogListener() {
            @Override
            public void onCommonConfirmDialogConfirm() {
                try {
                    FileUtil.del(getCacheThumbDir().getAbsolutePath());
                    CommunityUtils.clearCache();
                } catch (IOException e) {
                }
                // The refresh is posted after the try block whether or not deletion threw, so the
                // shown size reflects whatever remains.
                EventBus.getDefault().post(new RefreshSettingsEvent());
            }

            @Override
            public void onCommonConfirmDialogCancel() {

            }
        });
        dialog.show(fragment.getFragmentManager());
    }

    private File getCacheThumbDir() {
        AirApplication application = Singleton.get(AirApplication.class);
        File cacheDir = application.getExternalCacheDir();
        File thumbDir = new File(cacheDir, "thumb");
        return thumbDir;
    }

    /**
     * Starts in kilobytes and divides by 1024 while the value is above 1024, moving one suffix up
     * each time. For example, 5,242,880 bytes gives 5120 K, then 5, so the result is "5M". 1536
     * bytes gives "1.5K", since "##.#" keeps at most one decimal. Exactly 1,048,576 bytes gives
     * 1024.0, which is not above 1024, so the result is "1024K".
     */
    private String transformSize(long size) {
        float tempSize = 1.0F * size / 1024.0F;
        int level = 0;
        while (tempSize > 1024.0F) {
            tempSize = tempSize / 1024.0F;
            level++;
        }
        String[] suffix = {"K", "M", "G", "T"};
        DecimalFormat format = new DecimalFormat("##.#");
        return format.format(tempSize) + suffix[level];
    }
}
