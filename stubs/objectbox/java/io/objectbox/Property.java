// Stand-in for ObjectBox's Java API on machines where its native library is not served
// (Linux arm64). It stores objects in memory; only the calls this app makes are provided.
package io.objectbox;

import io.objectbox.converter.PropertyConverter;

/**
 * One stored property of an entity, declared by the generated *_ classes. The store keeps values
 * under {@link #id}; reading an object back sets the Java field called {@link #name}, through
 * the converter when there is one.
 */
public class Property<ENTITY> {
    public final int id;
    final String name;
    final Class<? extends PropertyConverter<?, ?>> converterClass;

    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name) {
        this(entity, ordinal, id, type, name, false, name, null, null);
    }

    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name,
                    boolean isId, String dbName) {
        this(entity, ordinal, id, type, name, isId, dbName, null, null);
    }

    public Property(EntityInfo<ENTITY> entity, int ordinal, int id, Class<?> type, String name,
                    boolean isId, String dbName,
                    Class<? extends PropertyConverter<?, ?>> converterClass, Class<?> customType) {
        this.id = id;
        this.name = name;
        this.converterClass = converterClass;
    }
}
