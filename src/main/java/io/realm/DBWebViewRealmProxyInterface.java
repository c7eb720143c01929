package io.realm;

/**
 * Accessor contract for a stored web page entry, keyed by its url.
 */
public interface DBWebViewRealmProxyInterface {
    public String realmGet$url();
    public void realmSet$url(String value);
    /**
     * The cover is a plain string stored next to the page url.
     */
    public String realmGet$cover();
    public void realmSet$cover(String value);
}
