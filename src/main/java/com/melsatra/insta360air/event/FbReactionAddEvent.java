package com.melsatra.insta360air.event;

import com.melsatra.insta360air.model.fb.Reaction;

import java.util.List;

/**
 * New reactions on the running Facebook live video, to be counted and animated.
 */
public class FbReactionAddEvent {

    private List<Reaction> reactions;

    public FbReactionAddEvent(List<Reaction> reactions) {
        // The list is kept as given, not copied.
        this.reactions = reactions;
    }

    public List<Reaction> getReactions() {
        return reactions;
    }
}
