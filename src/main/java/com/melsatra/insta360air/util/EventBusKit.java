/*
 * Both methods check the registration state first, so a repeated register or unregister call is
 * skipped.
 */
package com.melsatra.insta360air.util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Registers objects with the default EventBus only when they subscribe to something, since
 * EventBus refuses a class without @Subscribe methods.
 */
public class EventBusKit {

    public static void register(Object subscriber) {
        // EventBus throws when an object registers twice, hence the isRegistered check.
        if (hasSubscribeMethod(subscriber.getClass()) && !EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    private static boolean hasSubscribeMethod(Class<?> clz) {
        // Walks the class and its superclasses, stopping before Object, so an inherited @Subscribe
        // method counts; the reflection runs on every call.
        for (Class<?> c = clz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
