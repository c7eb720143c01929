package com.melsatra.insta360.message.bean;

/**
 * The IM account of a community user; token is only given for the signed-in user's own account.
 */
public class IMUserData {
    /**
     * The IM account id: the value that getProfile takes as accid to find the community profile.
     */
    private String accid;
    private String token;

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
