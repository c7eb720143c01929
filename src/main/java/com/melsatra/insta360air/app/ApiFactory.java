/*
 * Lazily created process-wide holder that maps each ApiType to one implementation instance. init
 * eagerly builds both implementations, replacing any existing entries. Each getter returns the
 * mapped instance, and if init has not run it creates one on first use and stores it, so later
 * calls get the same object.
 */
package com.melsatra.insta360air.app;

import com.melsatra.insta360.message.IMessageApi;
import com.melsatra.insta360.message.IMessageApiImpl;
import com.melsatra.insta360air.app.module.CommunityDependencyImpl;
import com.melsatra.insta360air.app.module.MessageDependencyImpl;
import com.melsatra.insta360air.community.DefaultCommunityApiImpl;
import com.melsatra.insta360air.community.ICommunityApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory for all apis wrapped, it make API accepted by modules
 */
public class ApiFactory {

    enum ApiType {
        Community,
        Message
    }

    private static ApiFactory sInstance;

    private Map<ApiType, Object> mApiMap = new HashMap<>();

    private ApiFactory() {
    }

    public static synchronized ApiFactory getInstance() {
        if (sInstance == null) {
            sInstance = new ApiFactory();
        }
        return sInstance;
    }

    public void init() {
        mApiMap.put(ApiType.Community, new DefaultCommunityApiImpl(new CommunityDependencyImpl()));
        // The message implementation takes the application from AirApplication.getInstance, so
        // init must run after that instance is set.
        mApiMap.put(ApiType.Message, new IMessageApiImpl(AirApplication.getInstance(), new MessageDependencyImpl()));
    }

    public ICommunityApi getCommunityApi() {
        ICommunityApi api = (ICommunityApi) getApi(ApiType.Community);
        // Null here means init has not run, or the entry was never stored.
        if (api == null) {
            api = new DefaultCommunityApiImpl(new CommunityDependencyImpl());
            mApiMap.put(ApiType.Community, api);
        }
        return api;
    }

    public IMessageApi getMessageApi() {
        IMessageApi api = (IMessageApi) getApi(ApiType.Message);
        if (api == null) {
            api = new IMessageApiImpl(AirApplication.getInstance(), new MessageDependencyImpl());
            mApiMap.put(ApiType.Message, api);
        }
        return api;
    }

    private Object getApi(ApiType moduleType) {
        return mApiMap.get(moduleType);
    }
}
