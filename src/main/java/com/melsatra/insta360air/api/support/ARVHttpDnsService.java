/*
 * Resolves host names to IP addresses through the Alibaba HttpDNS SDK, behind one static instance
 * that init creates once. The constructor registers the hosts to pre-resolve. It also adds a
 * degradation filter that sends resolution back to local DNS whenever an HTTP proxy is configured.
 * getIp and resolve both return the host name itself when no IP is available, so callers always
 * get a usable string.
 */
package com.melsatra.insta360air.api.support;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;

import com.alibaba.sdk.android.httpdns.DegradationFilter;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;

import java.util.ArrayList;
import java.util.Arrays;

public class ARVHttpDnsService {

    private static final String ACCOUNT_ID = "YOUR_HTTPDNS_ACCOUNT_ID";
    private static final ArrayList<String> HOSTS = new ArrayList<String>(Arrays.asList(
            "api.vendor.example"
    ));

    private HttpDnsService service;
    private Context context;

    /**
     * Stays null until init runs; while it is null, getIp skips HttpDNS entirely.
     */
    private static ARVHttpDnsService serviceInstance = null;


    public ARVHttpDnsService(final Context context) {
        service = HttpDns.getService(context, ACCOUNT_ID);
        service.setDegradationFilter(new DegradationFilter() {
            @Override
            public boolean shouldDegradeHttpDNS(String hostName) {
                // 根据本地代理设置来过滤域名。本地设置HTTP 代理后，走Local DNS（即降级）
                // 本方法不要做太耗时，否则会影响解析效率。
                return detectIfProxyExist(context);
            }
        });
        service.setPreResolveHosts(HOSTS);
        service.setExpiredIPEnabled(true);
        service.setPreResolveAfterNetworkChanged(true);
    }

    /**
     * Only the first call builds the service; later calls, even with another Context, are ignored.
     */
    public static void init(Context context) {
        if (serviceInstance == null) {
            serviceInstance = new ARVHttpDnsService(context);
        }
    }

    /**
     * Example: before init, getIp("api.vendor.example") returns "api.vendor.example" unchanged.
     */
    public static String getIp(String host) {
        String ip = host;
        if (serviceInstance != null) {
            ip = serviceInstance.resolve(host);
        }
        return ip;
    }

    public String resolve(String host) {
        String ip = service.getIpByHostAsync(host);
        if (ip == null) {
            ip = host;
        }
        return ip;
    }

    /**
     * A proxy counts only when both a host and a port are found; on ICS and later a missing
     * http.proxyPort becomes -1, so the result is false.
     */
    public static boolean detectIfProxyExist(Context context) {
        String HTTP_PROXY_HOST = "http.proxyHost";
        String HTTP_PROXY_PORT = "http.proxyPort";
        boolean IS_ICS_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

        String property;
        int port;
        if (IS_ICS_OR_LATER) {
            property = System.getProperty(HTTP_PROXY_HOST);
            String portString = System.getProperty(HTTP_PROXY_PORT);
            port = Integer.parseInt(portString != null ? portString : "-1");
        } else {
            property = Proxy.getHost(context);
            port = Proxy.getPort(context);
        }
        return !(property == null || port == -1);
    }
}
