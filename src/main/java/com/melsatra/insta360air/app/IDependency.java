package com.melsatra.insta360air.app;

/**
 * Marks what the app hands to a module so the module can reach app-wide services.
 */
public interface IDependency {
}
