/*
 * Wraps a single string as a Realm object so it can sit in RealmList fields such as DBStack's,
 * with the string itself as primary key and an equals that also matches plain Strings.
 */
package com.melsatra.insta360air.community.model.dbstruct;

import io.realm.DBStringRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBString extends RealmObject implements DBStringRealmProxyInterface {
    @PrimaryKey
    public String value;

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }

    public DBString(String value){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$value(value);
    }
    /**
     * Stores the empty string, so value is non-null after this constructor.
     */
    public DBString() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$value("");

    }

    // Equal to another DBString with the same value, or to a String matching the value
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if ((obj instanceof DBString)) {
            // Example: new DBString("a") equals both new DBString("a") and "a". The other object's
            // value is read first, so it must be non-null.
            return ((DBString) obj).realmGet$value().equals(realmGet$value());
        } else if (obj instanceof String) {
            boolean equals = obj.equals(realmGet$value());
            return equals;
        } else {
            return false;
        }
    }
}
