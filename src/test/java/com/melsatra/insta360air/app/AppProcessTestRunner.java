package com.melsatra.insta360air.app;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a Robolectric sandbox of its own, as a phone gives each start of the app a new
 * process. The app keeps process-wide state in static singletons that AirApplication.onCreate sets
 * up once per process (started threads, caches, registrations); in a shared sandbox they would go
 * from one test's app into the next, and the second onCreate would find them already started.
 */
public class AppProcessTestRunner extends RobolectricTestRunner {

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
}
