/*
 * Shares userId, avatarUrl, userName, isOfficial and description with the user profile contract
 * under the same names and types; only the follow state is spelled differently.
 */
package io.realm;

/**
 * Accessor contract for a stored post author, keyed by userId.
 */
public interface DBUserRealmProxyInterface {
    public int realmGet$userId();
    public void realmSet$userId(int value);
    public String realmGet$avatarUrl();
    public void realmSet$avatarUrl(String value);
    public String realmGet$userName();
    public void realmSet$userName(String value);
    public int realmGet$followState();
    public void realmSet$followState(int value);
    public boolean realmGet$isOfficial();
    public void realmSet$isOfficial(boolean value);
    public String realmGet$description();
    public void realmSet$description(String value);
}
