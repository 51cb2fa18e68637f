// Stand-in for ObjectBox's Java API on machines where its native library is not served
// (Linux arm64). It stores objects in memory; only the calls this app makes are provided.
package io.objectbox;

import io.objectbox.converter.PropertyConverter;
import io.objectbox.query.QueryBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stored objects of one entity class: rows of values keyed by property id, sorted by object
 * id. Objects handed out by getAll and query are new instances built from a row.
 */
public class Box<T> {
    private static final AtomicLong CURSOR_HANDLES = new AtomicLong();

    private final BoxStore store;
    private final EntityInfo<T> info;
    private TreeMap<Long, Map<Integer, Object>> rows = new TreeMap<>();
    private long nextId = 1;
    private final Field[] fields;
    private final PropertyConverter<Object, Object>[] converters;

    @SuppressWarnings("unchecked")
    Box(BoxStore store, EntityInfo<T> info) {
        this.store = store;
        this.info = info;
        Property<T>[] properties = info.getAllProperties();
        fields = new Field[properties.length];
        converters = new PropertyConverter[properties.length];
        try {
            for (int i = 0; i < properties.length; i++) {
                fields[i] = findField(info.getEntityClass(), properties[i].name);
                fields[i].setAccessible(true);
                if (properties[i].converterClass != null) {
                    Constructor<?> c = properties[i].converterClass.getDeclaredConstructor();
                    c.setAccessible(true);
                    converters[i] = (PropertyConverter<Object, Object>) c.newInstance();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot map " + info.getEntityName(), e);
        }
    }

    /** Inserts the object when its id is 0 (and sets the new id on it), otherwise replaces it. */
    public long put(T entity) {
        synchronized (store) {
            Cursor<T> cursor = info.getCursorFactory()
                    .createCursor(null, CURSOR_HANDLES.incrementAndGet(), store);
            try {
                return cursor.put(entity);
            } finally {
                cursor.release();
            }
        }
    }

    /** Puts all objects in one transaction. */
    public void put(Collection<T> entities) {
        store.runInTx(() -> {
            for (T entity : entities) {
                put(entity);
            }
        });
    }

    public List<T> getAll() {
        List<T> result = new ArrayList<>();
        for (Map<Integer, Object> row : rows()) {
            result.add(read(row));
        }
        return result;
    }

    /** Returns false when no object had this id. */
    public boolean remove(long id) {
        checkId(id);
        synchronized (store) {
            return rows.remove(id) != null;
        }
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this::rows, this::read);
    }

    private static void checkId(long id) {
        if (id <= 0) {
            throw new IllegalArgumentException("Illegal ID: " + id);
        }
    }

    /** Stores a row gathered by a cursor; called by the last collect step of a put. */
    long store(long id, Map<Integer, Object> row) {
        if (id == 0) {
            id = nextId++;
        } else if (id >= nextId && !rows.containsKey(id)) {
            throw new IllegalArgumentException("ID is higher or equal to internal ID sequence: "
                    + id + " (vs. " + nextId + ")");
        }
        row.put(info.getIdProperty().id, id);
        rows.put(id, row);
        return id;
    }

    /** A copy of all rows in id order; rows are never changed once stored. */
    private List<Map<Integer, Object>> rows() {
        synchronized (store) {
            return new ArrayList<>(rows.values());
        }
    }

    /** For a transaction rollback. As in ObjectBox, ids handed out meanwhile are not reused. */
    Object saveState() {
        return new TreeMap<>(rows);
    }

    @SuppressWarnings("unchecked")
    void restoreState(Object state) {
        rows = (TreeMap<Long, Map<Integer, Object>>) state;
    }

    /** Builds a new object with the no-arg constructor and sets every property field from the row. */
    private T read(Map<Integer, Object> row) {
        Property<T>[] properties = info.getAllProperties();
        try {
            Constructor<T> constructor = info.getEntityClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (int i = 0; i < properties.length; i++) {
                Object value = row.get(properties[i].id);
                if (converters[i] != null) {
                    value = converters[i].convertToEntityProperty(value);
                } else {
                    value = toFieldType(value, fields[i].getType());
                }
                fields[i].set(entity, value);
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot read " + info.getEntityName(), e);
        }
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    /**
     * Stored numbers come back in the field's type; booleans are stored as 1/0. A missing value
     * gives null for object fields and 0/false for primitive ones.
     */
    private static Object toFieldType(Object value, Class<?> type) {
        if (value == null && !type.isPrimitive()) {
            return null;
        }
        if (value != null && !(value instanceof Number)) {
            return value;
        }
        Number n = value == null ? Long.valueOf(0) : (Number) value;
        if (type == boolean.class || type == Boolean.class) {
            return n.longValue() != 0;
        } else if (type == int.class || type == Integer.class) {
            return n.intValue();
        } else if (type == long.class || type == Long.class) {
            return n.longValue();
        } else if (type == double.class || type == Double.class) {
            return n.doubleValue();
        } else if (type == float.class || type == Float.class) {
            return n.floatValue();
        }
        return value;
    }
}
