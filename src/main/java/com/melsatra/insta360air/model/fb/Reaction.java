package com.melsatra.insta360air.model.fb;

/**
 * A reaction on a Facebook live video: who reacted and how (LIKE, LOVE, HAHA, WOW, SAD, ANGRY).
 */
public class Reaction {

    /**
     * Never read back in this class; only name and type have getters.
     */
    private String id;
    private String name;
    /**
     * The Graph API reaction type as sent, such as LIKE or LOVE; it is not checked here.
     */
    private String type;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
