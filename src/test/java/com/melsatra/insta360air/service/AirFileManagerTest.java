/*
 * Checks that AirFileManager.sort orders paths newest first when many files share a timestamp, and
 * that it finishes without failing.
 */
package com.melsatra.insta360air.service;

import static org.junit.Assert.assertTrue;

import com.melsatra.insta360air.model.local.LocalWork;
import com.melsatra.insta360air.model.local.TestWorks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AirFileManagerTest {

    /**
     * The gallery and the folder search sort what they find, newest first. Pictures copied in one
     * go share their time; the sort must take them without failing.
     */
    @Test
    public void worksOfTheSameTimeSortNewestFirst() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "copied");
        // Seed 1 gives the same times on every run; nextInt(4) yields 0 to 3, so all 300 files
        // fall on four seconds, e.g. (1500000000 + 2) * 1000 ms.
        Random random = new Random(1);
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 300; i++) {
            File picture = TestWorks.jpeg(new File(folder, "PANO_" + i + ".jpg"), 8, 4, Color.GRAY);
            // setLastModified takes milliseconds and returns false if the time was not set, which
            // would make the test meaningless.
            assertTrue(picture.setLastModified((1500000000L + random.nextInt(4)) * 1000));
            paths.add(picture.getPath());
        }

        AirFileManager.sort(paths);

        // Checking each neighbouring pair is enough, because >= carries through the whole list.
        for (int i = 1; i < paths.size(); i++) {
            assertTrue(new LocalWork(paths.get(i - 1)).getCreateTime() >= new LocalWork(paths.get(i)).getCreateTime());
        }
    }
}
