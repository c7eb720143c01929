/*
 * Checks that filter names and filter objects convert into each other, and that names stored in a
 * work's extra data are rebuilt as filters. The name tests call FilterNameUtils directly. The file
 * tests write names through the shared ExtraDataOperator instance, save them, reload the file with
 * updateData, and then ask FilterUtils or the operator for the result. Each file test creates its
 * own work file in the temporary folder, so every test uses a different path in the shared
 * operator.
 */
package com.melsatra.android.gpuimage.extra.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melsatra.android.gpuimage.GPUImageFilterGroup;
import com.melsatra.insta360.arutils.utils.ExtraDataOperator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A work saves its style and beauty filters by name in its extra data; opening or exporting it
 * builds the filters back from those names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FilterNameUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everySavedNameGivesItsFilterBack() {
        // Fourteen style names plus Beautify1 and Beautify5, the two ends of the beauty range
        // whose neighbours 0 and 6 are checked as unknown.
        String[] names = {"Amaro", "Brannan", "Earlybird", "Hefe", "Hudson", "Inkwell", "Rise", "Sierra",
                "Sutro", "Toaster", "Valencia", "Walden", "XproII", "Sketch", "Beautify1", "Beautify5"};
        for (String name : names) {
            // Name to filter and back must give the same string, or a name saved with a work would
            // not rebuild the same filter.
            assertEquals(name, FilterNameUtils.getFilterName(FilterNameUtils.getFilterByName(context, name)));
        }
    }

    @Test
    public void unknownNamesGiveNoFilter() {
        // null, the "none" value, the bare prefix, out-of-range indexes and an unlisted name must
        // each give null rather than a default filter; passing the name as the message shows which
        // one failed.
        for (String name : new String[]{null, "none", "Beautify", "Beautify6", "Beautify0", "Lomo"}) {
            assertNull(name, FilterNameUtils.getFilterByName(context, name));
        }
    }

    @Test
    public void filtersOfASavedWorkAreRebuilt() throws IOException {
        File work = folder.newFile("IMG_1.insp");
        // Gives the work 5000 bytes of content before any extra data is saved into it.
        Files.write(work.toPath(), new byte[5000]);
        ExtraDataOperator.Data data = ExtraDataOperator.getInstace().getData(work.getPath());
        data.getExtraData().setFilter("Hefe");
        data.getExtraData().setBefilter("Beautify2");
        ExtraDataOperator.getInstace().save(work.getPath());
        // Reloaded after saving, so the following calls read what the file now holds.
        ExtraDataOperator.getInstace().updateData(work.getPath());

        // A style filter and a beauty filter set together come back as one group.
        assertTrue(FilterUtils.getFiltersByFile(context, work.getPath()) instanceof GPUImageFilterGroup);

        // With both names set to "none" and saved again, the result must be null, not an empty
        // group.
        ExtraDataOperator.getInstace().getData(work.getPath()).getExtraData().setFilter("none");
        ExtraDataOperator.getInstace().getData(work.getPath()).getExtraData().setBefilter("none");
        ExtraDataOperator.getInstace().save(work.getPath());
        ExtraDataOperator.getInstace().updateData(work.getPath());
        assertNull(FilterUtils.getFiltersByFile(context, work.getPath()));
    }

    @Test
    public void aLocalizedFilterNameIsSavedAndReadBack() throws IOException {
        File work = folder.newFile("IMG_2.insp");
        Files.write(work.toPath(), new byte[5000]);
        // Accented and CJK characters check that the name survives saving and reloading unchanged.
        ExtraDataOperator.getInstace().getData(work.getPath()).getExtraData().setFilter("Hefé 暖");
        ExtraDataOperator.getInstace().save(work.getPath());
        ExtraDataOperator.getInstace().updateData(work.getPath());

        assertEquals("Hefé 暖", ExtraDataOperator.getInstace().getData(work.getPath()).getExtraData().getFilter());
    }

    @Test
    public void aWorkGivenAsAFileUriSavesItsFilters() throws IOException {
        File work = folder.newFile("IMG_3.insp");
        Files.write(work.toPath(), new byte[5000]);
        String uri = "file://" + work.getPath();
        ExtraDataOperator.getInstace().getData(uri).getExtraData().setFilter("Hefe");
        ExtraDataOperator.getInstace().save(uri);

        assertEquals("Hefe", ExtraDataOperator.getInstace().getData(work.getPath()).getExtraData().getFilter());
    }
}
