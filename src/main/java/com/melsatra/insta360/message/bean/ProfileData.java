/*
 * Holds the app server's profile for an IM account: whether the signed-in user follows it, plus
 * the community account's id and nickname nested in Account.
 */
package com.melsatra.insta360.message.bean;

/**
 * The community profile behind an IM account, as the app server's getProfile gives it.
 */
public class ProfileData {
    private boolean followed;
    private Account account;

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * Account.id is the community user id that the chat screen compares with getCommunityUUID and
     * passes to follow, report and the user home page.
     */
    public static class Account {
        private int id;
        private String nickname;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
