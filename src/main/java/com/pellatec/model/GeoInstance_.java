/*
 * Describes the GeoInstance entity to ObjectBox: its names, entity id, the ten properties used by
 * queries and by GeoInstanceCursor, the id getter and the cursor factory. Every EntityInfo method
 * returns one of these static constants.
 */
package com.pellatec.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "GeoInstance". Can be used for QueryBuilder and for referencing DB names.
 */
public final class GeoInstance_ implements EntityInfo<GeoInstance> {

    public static final String __DB_NAME = "GeoInstance";

    public static final int __ENTITY_ID = 12;

    public static final String __ENTITY_NAME = "GeoInstance";

    public static final Class<GeoInstance> __ENTITY_CLASS = GeoInstance.class;

    public static final CursorFactory<GeoInstance> __CURSOR_FACTORY = new GeoInstanceCursor.Factory();

    static final GeoInstanceIdGetter __ID_GETTER = new GeoInstanceIdGetter();

    /**
     * Must stay above the Property fields, which pass __INSTANCE to their constructors and would
     * get null if it came later.
     */
    public final static GeoInstance_ __INSTANCE = new GeoInstance_();

    /**
     * Arguments are ordinal, property id, type and name; the true flag makes this the id property.
     */
    public final static Property<GeoInstance> id = new Property<>(__INSTANCE, 0,
            1, long.class, "id", true, "id");

    public final static Property<GeoInstance> entityId = new Property<>(__INSTANCE, 1,
            2, String.class, "entityId");

    /**
     * Declared with type boolean, but GeoInstanceCursor sends each flag as the number 1 or 0.
     */
    public final static Property<GeoInstance> hasAgenda = new Property<>(__INSTANCE, 2,
            3, boolean.class, "hasAgenda");

    public final static Property<GeoInstance> downloadShown = new Property<>(__INSTANCE, 3,
            4, boolean.class, "downloadShown");

    public final static Property<GeoInstance> downloadedData = new Property<>(__INSTANCE, 4,
            5, boolean.class, "downloadedData");

    public final static Property<GeoInstance> downloadedImages = new Property<>(__INSTANCE, 5,
            6, boolean.class, "downloadedImages");

    /**
     * Property ids skip 7 here: version has ordinal 6 but id 8. From this point each id is two
     * above its ordinal; for example, json is ordinal 9 and id 11.
     */
    public final static Property<GeoInstance> version = new Property<>(__INSTANCE, 6,
            8, int.class, "version");

    public final static Property<GeoInstance> loginShown = new Property<>(__INSTANCE, 7,
            9, boolean.class, "loginShown");

    public final static Property<GeoInstance> updated = new Property<>(__INSTANCE, 8,
            10, String.class, "updated");

    /**
     * Maps the private json field of GeoInstance. The parsed cache is not a property, so data()
     * rebuilds it from this text after loading.
     */
    public final static Property<GeoInstance> json = new Property<>(__INSTANCE, 9,
            11, String.class, "json");

    /**
     * Listed in ordinal order, 0 to 9.
     */
    @SuppressWarnings("unchecked")
    public final static Property<GeoInstance>[] __ALL_PROPERTIES = new Property[]{
            id,
            entityId,
            hasAgenda,
            downloadShown,
            downloadedData,
            downloadedImages,
            version,
            loginShown,
            updated,
            json
    };

    public final static Property<GeoInstance> __ID_PROPERTY = id;

    @Override
    public Class<GeoInstance> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<GeoInstance>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<GeoInstance> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.IdGetter<GeoInstance> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<GeoInstance> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Reads the id field directly; it stays 0 until a put writes the assigned id back.
     */
    static final class GeoInstanceIdGetter implements IdGetter<GeoInstance> {
        @Override
        public long getId(GeoInstance object) {
            return object.id;
        }
    }

}
