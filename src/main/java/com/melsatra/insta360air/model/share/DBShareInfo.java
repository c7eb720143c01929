/*
 * Realm record that marks a file as shared, keyed by its MD5, so each file has at most one row.
 * The realmGet$ and realmSet$ methods are the accessors the proxy interface requires.
 */
package com.melsatra.insta360air.model.share;

import io.realm.DBShareInfoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBShareInfo extends RealmObject implements DBShareInfoRealmProxyInterface {
    @PrimaryKey
    public String fileMd5;

    /**
     * Proxy instances get their object context injected here at construction.
     */
    public DBShareInfo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$fileMd5() {
        return fileMd5;
    }

    @Override
    public void realmSet$fileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }
}
