package io.realm;

/**
 * Accessor contract for a stored share record, keyed by the file's MD5.
 */
public interface DBShareInfoRealmProxyInterface {
    public String realmGet$fileMd5();
    /**
     * The MD5 is the key, so no two share records hold the same one.
     */
    public void realmSet$fileMd5(String value);
}
