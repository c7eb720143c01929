package io.realm;

/**
 * Accessor contract for a stored tag, keyed by its int id.
 */
public interface DBTagRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    /**
     * createTime is a long, while the id and the counts are ints.
     */
    public long realmGet$createTime();
    public void realmSet$createTime(long value);
    public int realmGet$user_count();
    public void realmSet$user_count(int value);
    public int realmGet$initiator();
    /**
     * initiator is an int, and its type is kept apart in initiator_type as a String.
     */
    public void realmSet$initiator(int value);
    public String realmGet$location();
    public void realmSet$location(String value);
    public int realmGet$post_count();
    public void realmSet$post_count(int value);
    public String realmGet$value();
    public void realmSet$value(String value);
    /**
     * The group is a boxed Integer, so it may be null.
     */
    public Integer realmGet$group();
    public void realmSet$group(Integer value);
    public String realmGet$initiator_type();
    public void realmSet$initiator_type(String value);
}
