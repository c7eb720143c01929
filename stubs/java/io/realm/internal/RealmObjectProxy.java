/*
 * Stand-in for Realm Java's io.realm.internal.RealmObjectProxy: the interface of the proxy
 * subclasses that Realm's bytecode transformer generates. The in-memory store stores the model
 * objects themselves and generates no proxies, so no class implements it and the models'
 * "this instanceof RealmObjectProxy" checks are false.
 */
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
