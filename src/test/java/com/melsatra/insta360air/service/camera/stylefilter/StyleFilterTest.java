package com.melsatra.insta360air.service.camera.stylefilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.service.AirCaptureManager;
import com.melsatra.insta360air.service.work.filter.style.StyleFilterManager;
import com.melsatra.insta360air.ui.fragment.ApplyAttributeUtils;
import com.melsatra.insta360air.util.SystemUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(AppProcessTestRunner.class)
public class StyleFilterTest {

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    /**
     * The filter chosen on the capture screen is kept by its save name, written into the photo by
     * its filter name, and the player finds the same filter again from the photo.
     */
    @Test
    public void eachCaptureFilterIsKeptAndReadBackFromThePhoto() throws Exception {
        List<StyleFilter> filters = SystemUtils.getSupportedStyleFilterList();
        assertEquals(10, filters.size());
        assertSame(StyleFilterOriginal.getInstance(), filters.get(0));
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        for (StyleFilter filter : filters) {
            AirCaptureManager.getInstance().setStyleFilter(AirCaptureManager.CaptureMode.CAPTURE, filter);
            assertSame(filter, AirCaptureManager.getInstance().getStyleFilter(AirCaptureManager.CaptureMode.RECORD));

            File photo = new File(dir, "IMG_" + filter.getSaveName() + ".insp");
            ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "jpg", photo);
            new LocalWork(photo.getPath()).reset().setStyleFilter(filter.getFilterName()).save();
            assertSame(filter.getSaveName(), filter, ApplyAttributeUtils.getStyleFilterByFile(photo.getPath()));
        }
    }

    /**
     * The style pickers (the capture and player list, the capture panel) show each style with the
     * preview named for it.
     */
    @Test
    public void eachListedStyleShowsItsOwnPreview() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Map<String, Integer> panelPreviews = new HashMap<>();
        for (com.melsatra.insta360air.service.work.filter.style.StyleFilter filter : StyleFilterManager.getInstance().getSupportedFilters()) {
            String preview = resources.getResourceEntryName(filter.getFilterPreviewResId());
            assertTrue(preview, preview.endsWith(filter.getDisplayName()));
            panelPreviews.put(filter.getFilterName(), filter.getFilterPreviewResId());
        }
        // the list shows each style with the panel's preview (the unfiltered entry goes by no filter name)
        List<StyleFilter> filters = SystemUtils.getSupportedStyleFilterList();
        for (StyleFilter filter : filters.subList(1, filters.size())) {
            assertEquals(filter.getSaveName(), panelPreviews.get(filter.getFilterName()), Integer.valueOf(filter.getImageResId()));
        }
    }
}
