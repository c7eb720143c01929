/*
 * Stand-in for Aliyun HttpDNS (not served here), written from the app's calls. The HttpDNS
 * servers are not reachable here, so the service never learns an address: every lookup answers
 * null and the system resolver answers instead. One service per account id.
 */
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HttpDns {

    private static final Map<String, HttpDnsService> SERVICES = new HashMap<>();

    public static synchronized HttpDnsService getService(Context context, String accountId) {
        HttpDnsService service = SERVICES.get(accountId);
        if (service == null) {
            service = new UnreachableService();
            SERVICES.put(accountId, service);
        }
        return service;
    }

    private static class UnreachableService implements HttpDnsService {

        private DegradationFilter degradationFilter;
        private final ArrayList<String> preResolveHosts = new ArrayList<>();
        private boolean expiredIpEnabled;
        private boolean preResolveAfterNetworkChanged;

        @Override
        public synchronized void setDegradationFilter(DegradationFilter filter) {
            degradationFilter = filter;
        }

        @Override
        public synchronized void setPreResolveHosts(ArrayList<String> hosts) {
            preResolveHosts.clear();
            if (hosts != null) {
                preResolveHosts.addAll(hosts);
            }
        }

        @Override
        public synchronized void setExpiredIPEnabled(boolean enabled) {
            expiredIpEnabled = enabled;
        }

        @Override
        public synchronized void setPreResolveAfterNetworkChanged(boolean enabled) {
            preResolveAfterNetworkChanged = enabled;
        }

        /**
         * A degraded host goes to the system resolver by choice; any other host has no address
         * because no HttpDNS answer was ever received. Either way there is no address here.
         */
        @Override
        public synchronized String getIpByHostAsync(String host) {
            return null;
        }
    }
}
