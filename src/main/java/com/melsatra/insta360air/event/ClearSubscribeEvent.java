/*
 * Event naming the class whose subscriptions are to be cleared.
 */
package com.melsatra.insta360air.event;

/**
 * 取消订阅
 */

public class ClearSubscribeEvent {

    /**
     * Raw Class type: any class object may be passed, including null.
     */
    private Class targetClz;

    public ClearSubscribeEvent(Class clz) {
        targetClz = clz;
    }

    public Class getTargetClz(){
        return targetClz;
    }

}
