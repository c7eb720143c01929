/*
 * Stand-in for Realm Java's io.realm.RealmList: the list type of a model's to-many links. It is a
 * plain list; when its owner is stored, io.realm.Realm replaces each element with the stored
 * object of the same primary key.
 */
package io.realm;

import java.util.ArrayList;

/**
 * An ArrayList here, while Realm's RealmList extends AbstractList.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
        super();
    }
}
