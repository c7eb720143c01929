/*
 * Stand-in for Realm Java's io.realm.Realm (the served 10.x needs librealm-jni.so and the Realm
 * bytecode transformer): a small in-memory object store. Each configuration path has one store;
 * a thread gets one Realm per configuration. Writes need a write transaction, which holds the
 * store's write lock from beginTransaction to commitTransaction (or cancelTransaction, which puts back
 * what the store held at its start). Stored objects are the model
 * objects themselves: changes made to them inside a transaction stay, and at commit the links
 * and lists of stored objects are resolved to stored objects, as Realm does for managed objects.
 */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private static final ThreadLocal<Map<String, Realm>> THREAD_REALMS = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<>();
        }
    };

    private final RealmConfiguration configuration;
    private final RealmStore store;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context appContext = context.getApplicationContext();
        applicationContext = appContext != null ? appContext : context;
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static synchronized Context getApplicationContext() {
        return applicationContext;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        String path = configuration.getPath();
        Map<String, Realm> realms = THREAD_REALMS.get();
        // One instance per thread and path stays cached for good; Realm instead counts opens and
        // needs close().
        Realm realm = realms.get(path);
        if (realm == null) {
            realm = new Realm(configuration, RealmStore.forPath(path));
            realms.put(path, realm);
        }
        return realm;
    }

    /**
     * No thread check, unlike Realm, which throws when an instance is used on a thread other than
     * its own.
     */
    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.getPath());
        }
        store.writeLock.lock();
        inTransaction = true;
        store.save();
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /**
     * Ends the write transaction and discards its changes.
     */
    public void cancelTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Can't cancel a non-existing write transaction.");
        }
        try {
            store.restore();
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
        }
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        try {
            store.resolveStored();
        } finally {
            inTransaction = false;
            store.writeLock.unlock();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /**
     * Stores the object, or updates the stored object with the same primary key, and returns the
     * stored object. Linked objects and list elements are stored the same way.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkUpdatable(object);
        return store.upsert(object, new IdentityHashMap<RealmModel, RealmModel>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        if (objects == null) {
            return new ArrayList<>();
        }
        store.checkInTransaction();
        Map<RealmModel, RealmModel> copies = new IdentityHashMap<>();
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            checkUpdatable(object);
            stored.add(store.upsert(object, copies));
        }
        return stored;
    }

    private void checkUpdatable(RealmModel object) {
        store.checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (RealmStore.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
    }
}
