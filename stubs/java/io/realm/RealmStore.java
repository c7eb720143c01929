/*
 * Part of the stand-in for Realm Java (see io.realm.Realm): the in-memory tables of one Realm
 * path. A table holds the stored objects of one model class in insertion order; an object is
 * stored when its table holds that very instance. The persisted fields of a model are its
 * non-static, non-transient fields below RealmObject.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();

    private final Map<Class<?>, List<RealmModel>> tables = new LinkedHashMap<>();
    private final Set<RealmModel> stored = Collections.newSetFromMap(new IdentityHashMap<RealmModel, Boolean>());
    private final Map<Class<?>, List<RealmModel>> savedTables = new LinkedHashMap<>();
    private final Map<RealmModel, Object[]> savedRows = new IdentityHashMap<>();

    static RealmStore forPath(String path) {
        synchronized (STORES) {
            RealmStore store = STORES.get(path);
            if (store == null) {
                store = new RealmStore();
                STORES.put(path, store);
            }
            return store;
        }
    }

    /**
     * The store that holds this very object, or null for an object that no store holds.
     */
    static RealmStore storeOf(RealmModel object) {
        List<RealmStore> stores;
        synchronized (STORES) {
            stores = new ArrayList<>(STORES.values());
        }
        for (RealmStore store : stores) {
            synchronized (store) {
                if (store.stored.contains(object)) {
                    return store;
                }
            }
        }
        return null;
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /**
     * Keeps the tables and each stored object's field values (lists by their elements) as they are
     * at the start of a write transaction, for restore.
     */
    synchronized void save() {
        savedTables.clear();
        for (Map.Entry<Class<?>, List<RealmModel>> table : tables.entrySet()) {
            savedTables.put(table.getKey(), new ArrayList<>(table.getValue()));
        }
        savedRows.clear();
        for (RealmModel row : stored) {
            List<Field> fields = fields(row.getClass());
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                Object value = read(fields.get(i), row);
                values[i] = value instanceof RealmList ? new ArrayList<>((RealmList<?>) value) : value;
            }
            savedRows.put(row, values);
        }
    }

    /**
     * Puts back what save kept, discarding the changes of a cancelled write transaction.
     */
    @SuppressWarnings("unchecked")
    synchronized void restore() {
        tables.clear();
        tables.putAll(savedTables);
        // Objects first stored in the cancelled transaction leave the store but stay readable as
        // plain objects with their values; Realm makes such objects invalid, and reading their
        // fields then throws.
        stored.clear();
        stored.addAll(savedRows.keySet());
        for (Map.Entry<RealmModel, Object[]> row : savedRows.entrySet()) {
            List<Field> fields = fields(row.getKey().getClass());
            for (int i = 0; i < fields.size(); i++) {
                Object value = row.getValue()[i];
                if (value instanceof ArrayList && !(value instanceof RealmList)) {
                    RealmList<Object> list = new RealmList<>();
                    list.addAll((List<Object>) value);
                    value = list;
                }
                write(fields.get(i), row.getKey(), value);
            }
        }
    }

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> rows(Class<E> clazz) {
        List<RealmModel> table = tables.get(clazz);
        return table == null ? new ArrayList<E>() : new ArrayList<>((List<E>) table);
    }

    /**
     * Returns the stored object for this one: the object itself when it is stored, else the
     * stored object with its primary key (updated from it), else a new stored copy. Links and
     * list elements are stored the same way; copies maps each object already handled in this
     * write to its stored object.
     */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmModel> E upsert(E object, Map<RealmModel, RealmModel> copies) {
        if (object == null) {
            return null;
        }
        RealmModel done = copies.get(object);
        if (done != null) {
            return (E) done;
        }
        E row;
        if (stored.contains(object)) {
            row = object;
        } else {
            Class<?> clazz = object.getClass();
            Field key = primaryKey(clazz);
            row = key == null ? null : (E) find(clazz, key, read(key, object));
            if (row == null) {
                row = (E) newInstance(clazz);
                if (key != null) {
                    write(key, row, read(key, object));
                }
                table(clazz).add(row);
                stored.add(row);
            }
        }
        copies.put(object, row);
        copyFields(object, row, copies);
        return row;
    }

    /**
     * Resolves the links and lists of every stored object to stored objects, so that objects put
     * into a stored object during a transaction are stored too.
     */
    synchronized void resolveStored() {
        // Realm copies an unmanaged object into the Realm as soon as it is set on a managed
        // object's link or list; here it stays a plain object, which queries do not find, until
        // commit reaches this pass.
        Map<RealmModel, RealmModel> copies = new IdentityHashMap<>();
        for (RealmModel row : new ArrayList<>(stored)) {
            upsert(row, copies);
        }
    }

    synchronized void delete(RealmModel row) {
        // A deleted object keeps its field values and can still be read here; in Realm a deleted
        // managed object is invalid and its getters throw.
        if (!stored.remove(row)) {
            return;
        }
        table(row.getClass()).remove(indexOf(table(row.getClass()), row));
        for (RealmModel other : stored) {
            for (Field field : fields(other.getClass())) {
                Object value = read(field, other);
                if (value == row) {
                    write(field, other, null);
                } else if (value instanceof RealmList) {
                    Iterator<?> items = ((RealmList<?>) value).iterator();
                    while (items.hasNext()) {
                        if (items.next() == row) {
                            items.remove();
                        }
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void copyFields(RealmModel source, RealmModel target, Map<RealmModel, RealmModel> copies) {
        for (Field field : fields(source.getClass())) {
            Object value = read(field, source);
            if (value instanceof RealmModel) {
                value = upsert((RealmModel) value, copies);
            } else if (value instanceof RealmList) {
                List<Object> items = new ArrayList<>();
                for (Object item : (RealmList<Object>) value) {
                    items.add(item instanceof RealmModel ? upsert((RealmModel) item, copies) : item);
                }
                RealmList<Object> list = (RealmList<Object>) read(field, target);
                if (list == null || (list == value && source != target)) {
                    list = new RealmList<>();
                }
                list.clear();
                list.addAll(items);
                value = list;
            }
            write(field, target, value);
        }
    }

    private RealmModel find(Class<?> clazz, Field key, Object value) {
        for (RealmModel row : table(clazz)) {
            Object rowKey = read(key, row);
            if (rowKey == null ? value == null : rowKey.equals(value)) {
                return row;
            }
        }
        return null;
    }

    private List<RealmModel> table(Class<?> clazz) {
        List<RealmModel> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    private static int indexOf(List<RealmModel> table, RealmModel row) {
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == row) {
                return i;
            }
        }
        return -1;
    }

    private static RealmModel newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmModel) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz + " needs a constructor without arguments to be stored in Realm.", e);
        }
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // A field with Realm's @Ignore annotation, which Realm does not persist, is
                    // still kept, copied and restored here, since only static, transient and
                    // synthetic fields are skipped.
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
