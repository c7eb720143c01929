/*
 * Stand-in for the phone's own process of FileDownloader's download service. The app runs that
 * service as the library does by default, in a process of its own (":filedownloader"), with its own
 * copy of the library's process-wide state; this host runs the app's processes as one, where the
 * service would hand each download's news to the very message flow it comes back through, and no
 * answer came back. Here the library reads its settings with "process.non-separate" on: its own
 * mode for a download service in the app's process (it starts SharedMainProcessService); the other
 * settings are read as the app leaves them.
 */
package stubs.robolectric.services;

import com.liulishuo.filedownloader.util.FileDownloadProperties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

@Implements(value = FileDownloadProperties.class, isInAndroidSdk = false)
public class ShadowStandInFileDownloadProperties {

    @RealObject
    private FileDownloadProperties properties;

    @Implementation
    protected void __constructor__() throws ReflectiveOperationException {
        Shadow.invokeConstructor(FileDownloadProperties.class, properties);
        // The library reads this from its settings; here it is always true.
        java.lang.reflect.Field nonSeparate = FileDownloadProperties.class.getField("PROCESS_NON_SEPARATE");
        nonSeparate.setAccessible(true);
        nonSeparate.setBoolean(properties, true);
    }
}
