/*
 * Stand-in for the phone's service binding (ActivityManager's bindService). On a phone a bind whose
 * intent no installed service answers fails at once; Robolectric would connect it to a null binder.
 * Such a bind (e.g. the Facebook SDK's to Google Play services' advertising-id service, which is not
 * installed here) fails; so does a bind to a service the app runs in a process of its own: the
 * app's processes share one process here, where such a service cannot run apart. A bind to a
 * service that the package manager knows goes on as before.
 */
package stubs.robolectric.services;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.concurrent.Executor;

@Implements(Instrumentation.class)
public class ShadowStandInInstrumentation extends ShadowInstrumentation {

    @RealObject
    private Instrumentation instrumentation;

    @Override
    protected boolean bindService(Intent intent, ServiceConnection serviceConnection, int flags) {
        return installed(intent) && super.bindService(intent, serviceConnection, flags);
    }

    @Override
    protected boolean bindService(Intent intent, int flags, Executor executor, ServiceConnection serviceConnection) {
        return installed(intent) && super.bindService(intent, flags, executor, serviceConnection);
    }

    private boolean installed(Intent intent) {
        ResolveInfo info = instrumentation.getTargetContext().getPackageManager().resolveService(intent, 0);
        // A service in a process of its own fails here, though Android would bind it.
        return info != null && (info.serviceInfo.processName == null
                || info.serviceInfo.processName.equals(info.serviceInfo.applicationInfo.processName));
    }
}
