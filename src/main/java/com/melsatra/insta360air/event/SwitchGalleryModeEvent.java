/*
 * Carries one public boolean editMode, assigned by the constructor.
 */
package com.melsatra.insta360air.event;

public class SwitchGalleryModeEvent {
    public boolean editMode;

    public SwitchGalleryModeEvent(boolean edit) {
        super();
        editMode = edit;
    }
}
