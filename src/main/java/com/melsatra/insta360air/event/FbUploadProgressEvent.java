/*
 * Wraps one progress integer set at construction and exposed only through getProgress.
 */
package com.melsatra.insta360air.event;

public class FbUploadProgressEvent {
    int progress;
    public FbUploadProgressEvent(int progress){
        this.progress=progress;
    }

    public int getProgress(){
        return progress;
    }
}
