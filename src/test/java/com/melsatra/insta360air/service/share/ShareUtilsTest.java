package com.melsatra.insta360air.service.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.service.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360air.service.share.target.ShareTarget;
import com.melsatra.insta360air.service.share.target.ShareTarget_Facebook;
import com.melsatra.insta360air.util.SystemUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The size and length limits of the share targets: the metadata gives a video's length in
 * seconds, which the share items keep in milliseconds.
 */
@RunWith(AppProcessTestRunner.class)
public class ShareUtilsTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    @Test
    public void facebookTakesVideosUpToTwentyMinutes() throws IOException {
        // Both files are 1 MB, so only the length, 30 s against 1500 s, puts them either side of
        // the 20-minute limit.
        String halfMinute = panoramaVideo("VID_20240106_120000.mp4", 30);
        String longVideo = panoramaVideo("VID_20240106_130000.mp4", 25 * 60);
        ShareTarget facebook = new ShareTarget_Facebook();

        // the single flow: a video within the limit goes to the cache, for the app to upload; one
        // over it to the gallery, for the user to post from Facebook's app
        assertTrue(original(facebook, halfMinute).mTargetPath.contains("/Insta360Air/export/video/"));
        assertTrue(original(facebook, longVideo).mTargetPath.contains("/DCIM/Camera/"));
        // and only the one within it is uploaded, which needs the network
        assertTrue(needsNetwork(facebook, halfMinute));
        assertFalse(needsNetwork(facebook, longVideo));

        // the multi-target flow, from the estimates of the export
        assertFalse(facebook.isOverLimit(SystemUtils.getEstimatedExportSize(facebook, halfMinute), SystemUtils.getEstimatedExportDuration(halfMinute)));
        assertTrue(facebook.isOverLimit(SystemUtils.getEstimatedExportSize(facebook, longVideo), SystemUtils.getEstimatedExportDuration(longVideo)));
        // a panorama export keeps the source's bitrate: about the source's size
        long size = new File(halfMinute).length();
        // The allowed error is 1%: 10,000 bytes of the 1,000,000.
        assertEquals(size, SystemUtils.getEstimatedExportSize(facebook, halfMinute), size / 100);
    }

    private static ShareItemSingleOriginal original(ShareTarget target, String video) {
        ShareParams params = new ShareParams();
        params.mSourcePath = video;
        // 2:1, as the 2048x1024 video.
        params.mRatioWidth = 2;
        params.mRatioHeight = 1;
        return new ShareItemSingleOriginal(target, ShareType.PANORAMA360, params);
    }

    private static boolean needsNetwork(ShareTarget target, String video) {
        ShareParams params = new ShareParams();
        params.mSourcePath = video;
        // Holds the same single item as the single-flow asserts above.
        params.mShareItems = new ShareItem[]{original(target, video)};
        return ShareUtils.isShareNeedNetwork(target, params, ShareType.PANORAMA360);
    }

    /** An MP4 of the given length, 1 MB, 2048x1024, in the camera's gallery folder. */
    private static String panoramaVideo(String name, int seconds) throws IOException {
        // The camera's gallery folder, as TestWorks.originalFolder() names it.
        File file = new File(Environment.getExternalStorageDirectory(), "Insta360Air/galleryOriginal/" + name);
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(0);
            // moov holds its own 8-byte header, mvhd (108 bytes) and trak (8 + tkhd 84 = 92).
            out.writeInt(8 + 108 + 92);
            out.writeBytes("moov");
            // mvhd, version 0: times, timescale 1000, duration, then the fixed fields
            out.writeInt(108);
            out.writeBytes("mvhd");
            // Version and flags, creation time and modification time, all 0.
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(1000);
            // In timescale units: 30 s is 30000 and 25 min is 1,500,000. More than 2,147,483
            // seconds would overflow the int.
            out.writeInt(seconds * 1000);
            out.write(new byte[80]);
            out.writeInt(8 + 84);
            out.writeBytes("trak");
            // tkhd, version 0: width and height (16.16) end the box
            out.writeInt(84);
            out.writeBytes("tkhd");
            out.write(new byte[68]);
            out.writeInt(2048 << 16);
            out.writeInt(1024 << 16);
            // All bytes before mdat: ftyp 16, moov header 8, mvhd 108, trak header 8 and tkhd 84,
            // making 224.
            int header = 16 + 8 + 108 + 8 + 84;
            // mdat's size makes the file exactly 1,000,000 bytes: 224 + 999,776.
            out.writeInt(1000000 - header);
            out.writeBytes("mdat");
            // The payload is the box size less its own 8-byte header.
            out.write(new byte[1000000 - header - 8]);
        }
        return file.getAbsolutePath();
    }
}
