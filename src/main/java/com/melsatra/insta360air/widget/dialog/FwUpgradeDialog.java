/*
 * Runs the upgrade as a chain of callbacks. OK calls startDownload, whose watcher unpacks on
 * success and then calls waitForDevice. waitForDevice either burns at once or registers an
 * observer that calls burn on attach. burn submits an FWUpdater task whose completion shows the
 * result. A version already unpacked in the cache skips the download. onDestroyView nulls the
 * views, and posted steps check titleTextView or progressBar before touching the UI.
 */
package com.melsatra.insta360air.widget.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.analytics.ARVAnalytics;
import com.melsatra.insta360air.analytics.AnalyticsEvent;
import com.melsatra.insta360air.api.apiresult.upgrade.FwUpgradeResultData;
import com.melsatra.insta360air.app.AirApplication;
import com.melsatra.insta360air.app.AppDirs;
import com.melsatra.insta360air.check.UpgradeDataCache;
import com.melsatra.insta360air.download.DownloadWatcher;
import com.melsatra.insta360air.download.Downloader;
import com.melsatra.insta360air.ui.base.LayoutId;
import com.melsatra.insta360air.util.FileKit;
import com.melsatra.insta360air.util.ZipKit;
import com.melsatra.minicamera.airfwupgrade.FWUpdater;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Camera firmware upgrade (and repair): offers the server's firmware release, downloads its
 * archive into the firmware cache, checks its MD5, unpacks it, waits for the camera to show up as
 * the burn device and burns it with FWUpdater, showing the progress of each step.
 * The archive holds the boot loader (mboot.bin), the second boot loader (aboot.bin), the firmware
 * image (firmware.bin) and the first user sector as text (first_user_sector).
 * The "firmware_update_dialog_from" argument tells where the upgrade was asked for (2: settings).
 */
@LayoutId(R.layout.dialog_fw_upgrade)
public class FwUpgradeDialog extends KeepInstaDialog {

    /**
     * isUnpacked requires all four of these names, and burn hands them to FWUpdater.
     */
    private static final String BOOT_FILE = "mboot.bin";
    private static final String ABOOT_FILE = "aboot.bin";
    private static final String FW_FILE = "firmware.bin";
    private static final String FIRST_USER_SECTOR_FILE = "first_user_sector";
    /**
     * Only a dialog opened with this argument value counts a settings-page success in analytics.
     */
    private static final int FROM_SETTING = 2;

    private String title;
    private String message;
    /**
     * The release data's own forced flag also hides cancel.
     */
    private boolean forced;

    private TextView titleTextView;
    private TextView messageTextView;
    private ProgressBar progressBar;
    private Button okBtn;
    private Button cancelBtn;

    /**
     * The download callbacks post their UI work here, and it is handed to FWUpdater's observer and
     * task.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadWatcher downloadWatcher;
    private FWUpdater updater;
    private FWUpdater.DeviceObserver deviceObserver;

    /**
     * Replaces the default title (the upgrade title) and message (the release note); a forced
     * upgrade, or a forced release, offers no cancel.
     */
    public void setDialogUI(String title, String message, boolean forced) {
        this.title = title;
        this.message = message;
        this.forced = forced;
    }

    /**
     * Prefers the data held by the application and falls back to the cache. It returns null when
     * neither has data, which startDownload reports as no data.
     */
    private FwUpgradeResultData firmwareData() {
        FwUpgradeResultData data = AirApplication.getInstance().mFwUpgradeResultData;
        return data != null ? data : UpgradeDataCache.getInstance().getFirmwareUpgradeData();
    }

    @Override
    protected void initDialogView(View view) {
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        messageTextView = (TextView) view.findViewById(R.id.messageTextView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        okBtn = (Button) view.findViewById(R.id.okBtn);
        cancelBtn = (Button) view.findViewById(R.id.cancelBtn);

        FwUpgradeResultData data = firmwareData();
        titleTextView.setText(title != null ? title : getString(R.string.fw_upgrade_title));
        messageTextView.setText(message != null ? message : (data != null ? data.cNNote : null));
        progressBar.setVisibility(View.GONE);
        cancelBtn.setVisibility(forced || (data != null && data.forced) ? View.GONE : View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okBtn.setText(R.string.fw_upgrade_start);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showStep hides OK, so a running chain cannot be started twice.
                startDownload();
            }
        });
    }

    private void startDownload() {
        final FwUpgradeResultData data = firmwareData();
        if (data == null || TextUtils.isEmpty(data.downloadUrl)) {
            showResult(getString(R.string.fw_upgrade_no_data));
            return;
        }
        // Unpacked firmware lives in a folder named after the version, so a later attempt for the
        // same version reuses it.
        final File fwDir = new File(AppDirs.localFirmwareCache(), data.version);
        if (isUnpacked(fwDir)) {
            waitForDevice(fwDir);
            return;
        }
        final File archive = new File(AppDirs.localFirmwareCache(), data.version + ".zip");
        showStep(getString(R.string.fw_upgrade_downloading), false);
        downloadWatcher = new DownloadWatcher() {
            @Override
            public void onDownloadProgress(final long current, final long total) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // total > 0 avoids dividing by zero. Example: 3 of 12 MB gives 3*100/12 =
                        // 25; multiplying first keeps the long arithmetic exact.
                        if (progressBar != null && total > 0) {
                            progressBar.setProgress((int) (current * 100 / total));
                        }
                    }
                });
            }

            @Override
            public void onDownloadSuccess(File outputFile) {
                // The MD5 check and the unpacking run on the thread delivering this callback, and
                // only the UI step is posted.
                final boolean unpacked = unpack(outputFile, data.fileMd5, fwDir);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null view means onDestroyView has run; the unpacked files stay cached
                        // for the next attempt.
                        if (titleTextView == null) {
                            return;
                        }
                        if (unpacked) {
                            waitForDevice(fwDir);
                        } else {
                            showResult(getString(R.string.fw_upgrade_bad_file));
                        }
                    }
                });
            }

            @Override
            public void onDownloadError(File outputFile) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (titleTextView != null) {
                            showResult(getString(R.string.network_error));
                        }
                    }
                });
            }
        };
        new Downloader(data.downloadUrl, archive, true).start(downloadWatcher);
    }

    /**
     * Checks the archive against the release's MD5 (when it has one) and unpacks it; the archive is
     * deleted either way.
     */
    private boolean unpack(File archive, String md5, File fwDir) {
        try {
            // A release without an MD5 skips the check. The comparison ignores case because
            // fileMd5 yields lower-case hex.
            if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(fileMd5(archive))) {
                logger.e("firmware md5 mismatch");
                return false;
            }
            ZipKit.unzip(archive, fwDir.getAbsolutePath());
            // An archive that unpacks without error but lacks one of the four files still counts
            // as bad.
            return isUnpacked(fwDir);
        } catch (IOException e) {
            logger.e("firmware unpack failed", e.getMessage());
            return false;
        } finally {
            // The archive is deleted on success, mismatch and error alike, so a failed attempt
            // downloads again.
            archive.delete();
        }
    }

    private static boolean isUnpacked(File fwDir) {
        for (String name : new String[]{BOOT_FILE, ABOOT_FILE, FW_FILE, FIRST_USER_SECTOR_FILE}) {
            if (!new File(fwDir, name).exists()) {
                return false;
            }
        }
        return true;
    }

    private static String fileMd5(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros, so each byte gives two characters and the digest gives
                // 32.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5. If it is ever missing, the error surfaces as
            // the IOException that unpack already handles.
            throw new IOException(e);
        }
    }

    /**
     * Asks the user to connect the camera in upgrade mode, and burns as soon as the burn device is
     * there.
     */
    private void waitForDevice(final File fwDir) {
        showStep(getString(R.string.fw_upgrade_connect_tip), true);
        // The application context is passed so the updater does not hold onto the dialog's
        // activity.
        updater = FWUpdater.instance(getActivity().getApplicationContext());
        // When the camera is already attached, the burn starts at once and no observer is
        // registered.
        if (updater.isBurnDeviceAttached()) {
            burn(fwDir);
            return;
        }
        deviceObserver = new FWUpdater.DeviceObserver(handler) {
            @Override
            public void onAttached(FWUpdater fwUpdater) {
                // The observer is removed first, so a second attach event cannot start another
                // burn.
                removeDeviceObserver();
                if (titleTextView != null) {
                    burn(fwDir);
                }
            }

            @Override
            public void onDetached(FWUpdater fwUpdater) {
            }
        };
        updater.addDeviceObserver(deviceObserver);
    }

    private void burn(File fwDir) {
        showStep(getString(R.string.fw_upgrade_burning), false);
        cancelBtn.setVisibility(View.GONE);
        FWUpdater.FWFile fwFile = new FWUpdater.FWFile(
                new File(fwDir, BOOT_FILE).getAbsolutePath(),
                new File(fwDir, ABOOT_FILE).getAbsolutePath(),
                new File(fwDir, FW_FILE).getAbsolutePath(),
                FileKit.readFileContent(new File(fwDir, FIRST_USER_SECTOR_FILE)).trim());
        updater.submit(new FWUpdater.Task(fwFile, handler) {
            @Override
            public void onProgress(int progress) {
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                }
            }

            @Override
            public void onComplete(int error) {
                if (error == 0) {
                    Bundle arguments = getArguments();
                    // getInt gives 0 when the key is absent, so only an explicit 2 counts.
                    if (arguments != null && arguments.getInt("firmware_update_dialog_from") == FROM_SETTING) {
                        ARVAnalytics.count(AirApplication.getInstance(), AnalyticsEvent.SETTING_PAGE_FW_UPGRADE_SUCESS);
                    }
                }
                if (titleTextView != null) {
                    showResult(error == 0 ? getString(R.string.fw_upgrade_success) : getString(R.string.fw_upgrade_fail, error));
                }
            }
        });
    }

    private void showStep(String text, boolean indeterminate) {
        messageTextView.setText(text);
        progressBar.setVisibility(View.VISIBLE);
        // The bar is indeterminate while waiting for the device, where no percentage exists.
        // Download and burn show a determinate bar starting from 0.
        progressBar.setIndeterminate(indeterminate);
        progressBar.setProgress(0);
        okBtn.setVisibility(View.GONE);
    }

    private void showResult(String text) {
        messageTextView.setText(text);
        progressBar.setVisibility(View.GONE);
        // Cancel stays hidden here and OK is rebound to only close, so the chain cannot restart
        // from this screen.
        cancelBtn.setVisibility(View.GONE);
        okBtn.setVisibility(View.VISIBLE);
        okBtn.setText(R.string.sure);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void removeDeviceObserver() {
        if (deviceObserver != null) {
            // The field is cleared after removal, so both onAttached and onDestroyView can call
            // this without removing twice.
            updater.removeDeviceObserver(deviceObserver);
            deviceObserver = null;
        }
    }

    @Override
    public void onDestroyView() {
        if (downloadWatcher != null) {
            downloadWatcher.stop();
        }
        removeDeviceObserver();
        // These nulls are what the posted callbacks test before updating the UI.
        titleTextView = null;
        messageTextView = null;
        progressBar = null;
        super.onDestroyView();
    }
}
