/*
 * Plugs HttpDNS into OkHttp as its Dns through one lazily created instance; lookup prefers the IP
 * HttpDNS already holds and otherwise asks the system resolver.
 */
package com.melsatra.insta360air.api.support;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class OkHttpDns implements Dns {
    private static final Dns SYSTEM = Dns.SYSTEM;
    private static OkHttpDns instance = null;

    HttpDnsService httpdns;

    private OkHttpDns(Context context) {
        httpdns = HttpDns.getService(context, "YOUR_HTTPDNS_ACCOUNT_ID");
    }

    public static OkHttpDns getInstance(Context context) {
        if (instance == null)
        {
            instance = new OkHttpDns(context);
        }
        return instance;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        String inetAddresses;
        // The async call returns at once with an IP string or null, so a lookup never waits on
        // HttpDNS.
        inetAddresses = httpdns.getIpByHostAsync(hostname);
        if (inetAddresses != null) {
            // Given an IP literal, getAllByName parses it without a network lookup, so the list
            // holds exactly one address.
            List<InetAddress> addresses = Arrays.asList(InetAddress.getAllByName(inetAddresses));
            Log.e("OkHttpDns", "inetAddresses:" + addresses);
            return addresses;
        } else {
            return Dns.SYSTEM.lookup(hostname);
        }
    }
}
