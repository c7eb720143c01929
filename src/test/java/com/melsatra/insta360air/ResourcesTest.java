/*
 * Reads the app name through R.string.app_name in a Robolectric application, so the test fails if
 * the generated R does not resolve to the app's own strings.
 */
package com.melsatra.insta360air;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {
    @Test
    public void appResourcesComeFromTheGeneratedR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("USB 360° Camera", context.getString(R.string.app_name));
    }
}
