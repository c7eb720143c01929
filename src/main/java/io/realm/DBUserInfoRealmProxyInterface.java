/*
 * Each stored field of the user profile has one realmGet$ and one realmSet$ accessor, named after
 * the field exactly as it stands. Compared with the post author contract, it adds nickName, sex,
 * email, platform, bindName and five long counters.
 */
package io.realm;

/**
 * Accessor contract for the stored profile of a user, keyed by userId; the counters are longs.
 */
public interface DBUserInfoRealmProxyInterface {
    public int realmGet$userId();
    public void realmSet$userId(int value);
    public boolean realmGet$isOfficial();
    public void realmSet$isOfficial(boolean value);
    public String realmGet$userName();
    public void realmSet$userName(String value);
    public String realmGet$nickName();
    public void realmSet$nickName(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$avatarUrl();
    public void realmSet$avatarUrl(String value);
    public int realmGet$sex();
    public void realmSet$sex(int value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$platform();
    public void realmSet$platform(String value);
    public String realmGet$bindName();
    public void realmSet$bindName(String value);
    /**
     * An int here as in the author contract, but spelled follow_state while the author contract
     * uses followState, so the two names do not line up.
     */
    public int realmGet$follow_state();
    public void realmSet$follow_state(int value);
    public long realmGet$likes();
    public void realmSet$likes(long value);
    public long realmGet$follow();
    public void realmSet$follow(long value);
    public long realmGet$follower();
    public void realmSet$follower(long value);
    public long realmGet$favoritePost();
    public void realmSet$favoritePost(long value);
    public long realmGet$postCount();
    public void realmSet$postCount(long value);
}
