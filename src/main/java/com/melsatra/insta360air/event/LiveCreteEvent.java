/*
 * Holds one mutable boolean, set by the constructor and changeable afterwards through
 * setSureCreate.
 */
package com.melsatra.insta360air.event;

public class LiveCreteEvent {
    private boolean sureCreate;
    public LiveCreteEvent(boolean isCreate){
        this.sureCreate=isCreate;
    }

    public boolean isSureCreate() {
        return sureCreate;
    }

    public void setSureCreate(boolean sureCreate) {
        this.sureCreate = sureCreate;
    }
}
