/*
 * Part of the display stand-in: Robolectric resets its shadows' state after each test through the
 * shadow providers it finds as services, and calls no resetter of a shadow that robolectric.properties
 * names. This provider ends the GL threads the test's views left running
 * (ShadowStandInGLSurfaceView), as Robolectric ends those of its own GLSurfaceView shadow.
 */
package stubs.robolectric.display;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class StandInDisplayReset implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        for (ShadowStandInGLSurfaceView.GLThread thread : new ArrayList<>(ShadowStandInGLSurfaceView.RUNNING)) {
            thread.exitAndWait();
        }
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
