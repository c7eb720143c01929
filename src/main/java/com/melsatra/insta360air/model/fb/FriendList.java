package com.melsatra.insta360air.model.fb;

import java.io.Serializable;

/**
 * One of the user's Facebook friend lists, offered as an audience when sharing.
 */
public class FriendList implements Serializable {

    private String id;
    private String name;

    /**
     * Both values are Strings, so the whole object serializes.
     */
    public FriendList(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
