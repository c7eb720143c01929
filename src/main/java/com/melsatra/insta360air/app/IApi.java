package com.melsatra.insta360air.app;

/**
 * Marks the API a module offers to the app; instances are held by ApiFactory.
 */
public interface IApi {
}
