/*
 * Stand-in for Realm Java's io.realm.RealmObject: base class of the stored model classes. The
 * in-memory store in io.realm.Realm keeps the objects themselves, so a stored object is one that
 * a RealmStore holds.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {

    /**
     * Removes this stored object from its Realm, and from every link and list that points at it.
     * Only allowed inside a write transaction.
     */
    public final void deleteFromRealm() {
        RealmStore store = RealmStore.storeOf(this);
        if (store == null) {
            throw new IllegalStateException("This object is not stored in a Realm; only objects returned by a Realm can be deleted.");
        }
        store.checkInTransaction();
        store.delete(this);
    }
}
