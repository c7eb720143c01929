/*
 * Result codes compared against a response's code; zero marks success.
 */
package com.melsatra.insta360air.api.support;

public interface InstaApiCode {

    int OK = 0;

    int User_AccountNotFound = 1001;
}
