/*
 * Stand-in for Realm Java's io.realm.RealmModel (not served in a form that runs on a JVM): the
 * marker of a class whose objects the in-memory store in io.realm.Realm keeps.
 */
package io.realm;

public interface RealmModel {
}
