/*
 * Describes the GeoError entity to ObjectBox: its names, entity id, the eight properties used by
 * queries and by GeoErrorCursor, the id getter and the cursor factory. Every EntityInfo method
 * returns one of these static constants.
 */
package com.pellatec.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "GeoError". Can be used for QueryBuilder and for referencing DB names.
 */
public final class GeoError_ implements EntityInfo<GeoError> {

    public static final String __DB_NAME = "GeoError";

    public static final int __ENTITY_ID = 6;

    public static final String __ENTITY_NAME = "GeoError";

    public static final Class<GeoError> __ENTITY_CLASS = GeoError.class;

    public static final CursorFactory<GeoError> __CURSOR_FACTORY = new GeoErrorCursor.Factory();

    static final GeoErrorIdGetter __ID_GETTER = new GeoErrorIdGetter();

    /**
     * Declared before the Property fields because each passes __INSTANCE to its constructor. If it
     * were moved below them, they would be built with null.
     */
    public final static GeoError_ __INSTANCE = new GeoError_();

    /**
     * Arguments are ordinal, property id, type and name. The true flag makes this the id property,
     * whose value the cursor sends as the record key.
     */
    public final static Property<GeoError> id = new Property<>(__INSTANCE, 0,
            1, long.class, "id", true, "id");

    /**
     * Each property id here is one more than its ordinal; for example, name has ordinal 1 and id
     * 2. GeoErrorCursor sends the id, not the ordinal.
     */
    public final static Property<GeoError> name = new Property<>(__INSTANCE, 1,
            2, String.class, "name");

    public final static Property<GeoError> description = new Property<>(__INSTANCE, 2,
            3, String.class, "description");

    public final static Property<GeoError> createAt = new Property<>(__INSTANCE, 3,
            4, String.class, "createAt");

    public final static Property<GeoError> type = new Property<>(__INSTANCE, 4,
            5, String.class, "type");

    public final static Property<GeoError> deviceModel = new Property<>(__INSTANCE, 5,
            6, String.class, "deviceModel");

    public final static Property<GeoError> deviceVersion = new Property<>(__INSTANCE, 6,
            7, String.class, "deviceVersion");

    public final static Property<GeoError> appVersion = new Property<>(__INSTANCE, 7,
            8, String.class, "appVersion");

    /**
     * Listed in ordinal order, 0 to 7.
     */
    @SuppressWarnings("unchecked")
    public final static Property<GeoError>[] __ALL_PROPERTIES = new Property[]{
            id,
            name,
            description,
            createAt,
            type,
            deviceModel,
            deviceVersion,
            appVersion
    };

    public final static Property<GeoError> __ID_PROPERTY = id;

    @Override
    public Class<GeoError> getEntityClass() {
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
    public Property<GeoError>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<GeoError> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.IdGetter<GeoError> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<GeoError> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Reads the id field directly, so it stays 0 until a put writes the assigned id back.
     */
    static final class GeoErrorIdGetter implements IdGetter<GeoError> {
        @Override
        public long getId(GeoError object) {
            return object.id;
        }
    }

}
