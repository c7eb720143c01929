package com.melsatra.insta360air.app;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Runs each test in a Robolectric sandbox of its own, as a phone gives each start of the app a new
 * process. The app keeps process-wide state in static singletons that AirApplication.onCreate sets
 * up once per process (started threads, caches, registrations); in a shared sandbox they would go
 * from one test's app into the next, and the second onCreate would find them already started.
 * The crash handler that the app installs for its process (it ends the process) is taken down with
 * the test, so that it does not outlive that app into the other tests of the JVM. The threads that
 * earlier tests' apps left running (e.g. Bugly's file observer), and those their pools start later,
 * are cut off from the next test's handler: what ends them once their sandbox is closed is
 * printed, and does not end the JVM.
 */
public class AppProcessTestRunner extends RobolectricTestRunner {

    /**
     * The default handler from before the app started; it is put back after the test.
     */
    private Thread.UncaughtExceptionHandler handlerBefore;

    public AppProcessTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // a class name that nothing loads: it only makes this test's configuration, and so its
        // sandbox, its own
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // Read before super.beforeTest, which starts the app and with it the app's handler.
        handlerBefore = Thread.getDefaultUncaughtExceptionHandler();
        // A thread's own handler is used before the default one, so every thread alive now stops
        // reaching the app's handler.
        for (Thread left : Thread.getAllStackTraces().keySet()) {
            // The current thread is left alone; it runs this test.
            if (left != Thread.currentThread()) {
                left.setUncaughtExceptionHandler(LEFT);
            }
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // a thread that an earlier test's pool starts later (in place of a worker that its closed
        // sandbox ended) inherits that sandbox's class loader, and is cut off the same way
        final Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
        final ClassLoader own = sandbox.getRobolectricClassLoader();
        // Wrapped only when the app put in a handler of its own; otherwise the default stays as it
        // was.
        if (app != null && app != handlerBefore) {
            // Decides by context loader: threads of this test's sandbox go to the app's handler,
            // all others to LEFT.
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    (thread.getContextClassLoader() == own ? app : LEFT).uncaughtException(thread, e);
                }
            });
        }
    }

    /**
     * Only prints; it never ends the process.
     */
    private static final Thread.UncaughtExceptionHandler LEFT = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            System.err.println("left by an ended test, " + thread.getName() + ": " + e);
        }
    };

    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        try {
            super.finallyAfterTest(method);
        } finally {
            // In finally, so the app's handler is taken down with the test even when the teardown
            // throws.
            Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
        }
    }
}
