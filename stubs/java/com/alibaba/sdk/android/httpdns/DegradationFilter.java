/*
 * Stand-in for Aliyun HttpDNS (not served here), written from the app's calls: decides, per host,
 * that the system resolver answers instead of HttpDNS.
 */
package com.alibaba.sdk.android.httpdns;

public interface DegradationFilter {

    boolean shouldDegradeHttpDNS(String hostName);
}
