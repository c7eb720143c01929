package com.melsatra.insta360air.model.fb;

/**
 * The paging cursors of a Graph API list: before points at newer entries, after at older ones.
 */
public class Cursors {

    /**
     * Graph API cursors are opaque strings. Pass one back unchanged to fetch the neighbouring
     * page.
     */
    private String before;
    private String after;

    public String getBefore() {
        return before;
    }

    public void setBefore(String before) {
        this.before = before;
    }

    public String getAfter() {
        return after;
    }

    public void setAfter(String after) {
        this.after = after;
    }
}
