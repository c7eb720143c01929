/*
 * Starts an AutoStitcher for three images with lens type AIR2, then waits up to ten seconds for
 * its callback and expects exactly one onError and no onResult. The callback may run on another
 * thread, so answers go into a synchronized list and a latch of one signals the first answer.
 */
package com.melsatra.insta360.arutils.stitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsatra.insta360.arutils.vo.LENSTYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AutoStitcherTest {

    /**
     * The stitch screen waits for one of the two answers; without the libAS.so program (not in
     * this build) the stitch must end in an error, not in a result without an offset.
     */
    @Test
    public void withoutTheStitchProgramTheStitchEndsInAnError() throws Exception {
        // Synchronized, because the callbacks may add to it from a thread other than the test's.
        final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch answered = new CountDownLatch(1);
        AutoStitcher stitcher = new AutoStitcher.Builder().setLensType(LENSTYPE.AIR2)
                .addImage("/sdcard/a.insp").addImage("/sdcard/b.insp").addImage("/sdcard/c.insp").build();
        stitcher.start(RuntimeEnvironment.getApplication(), new AutoStitcher.Callback() {
            @Override
            public void onResult(String resultOffset, double matcherTime, float score) {
                // The offset is recorded so that a failing assertion shows which result arrived.
                answers.add("result " + resultOffset);
                answered.countDown();
            }

            @Override
            public void onError(String error) {
                answers.add("error");
                answered.countDown();
            }
        });

        // await returns false after 10 seconds if neither callback has run, and the test then
        // fails here.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        // Comparing the whole list fails if onResult ran, or if a second answer arrived before
        // this check.
        assertEquals(Collections.singletonList("error"), answers);
    }
}
