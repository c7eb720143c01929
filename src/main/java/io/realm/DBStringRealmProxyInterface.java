package io.realm;

/**
 * Accessor contract for a stored String wrapper; the value is also the key.
 */
public interface DBStringRealmProxyInterface {
    public String realmGet$value();
    /**
     * The value is the key, so no two records hold the same string.
     */
    public void realmSet$value(String value);
}
