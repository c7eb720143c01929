/*
 * Stand-in for Aliyun HttpDNS (not served here), written from the app's calls: the resolver
 * service. See HttpDns for what it answers here.
 */
package com.alibaba.sdk.android.httpdns;

import java.util.ArrayList;

public interface HttpDnsService {

    void setDegradationFilter(DegradationFilter filter);

    void setPreResolveHosts(ArrayList<String> hosts);

    void setExpiredIPEnabled(boolean enabled);

    void setPreResolveAfterNetworkChanged(boolean enabled);

    /**
     * The cached address of the host, or null when there is none (the caller then uses the
     * system resolver).
     */
    String getIpByHostAsync(String host);
}
