/*
 * Describes the GeoData entity to ObjectBox: its names, numeric entity id, the three properties
 * used by queries and by GeoDataCursor, the id getter and the cursor factory. Every EntityInfo
 * method returns one of these static constants.
 */
package com.pellatec.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "GeoData". Can be used for QueryBuilder and for referencing DB names.
 */
public final class GeoData_ implements EntityInfo<GeoData> {

    public static final String __DB_NAME = "GeoData";

    public static final int __ENTITY_ID = 11;

    public static final String __ENTITY_NAME = "GeoData";

    public static final Class<GeoData> __ENTITY_CLASS = GeoData.class;

    public static final CursorFactory<GeoData> __CURSOR_FACTORY = new GeoDataCursor.Factory();

    static final GeoDataIdGetter __ID_GETTER = new GeoDataIdGetter();

    /**
     * Must come before the Property fields, since each passes __INSTANCE to its constructor and
     * would get null if it were declared later.
     */
    public final static GeoData_ __INSTANCE = new GeoData_();

    /**
     * Arguments are ordinal, property id, type and name; the true flag marks this as the id
     * property.
     */
    public final static Property<GeoData> id = new Property<>(__INSTANCE, 0,
            1, long.class, "id", true, "id");

    /**
     * Ordinal 1 but property id 5; GeoDataCursor reads .id, so 5 is the value sent on put.
     */
    public final static Property<GeoData> method = new Property<>(__INSTANCE, 1,
            5, String.class, "method");

    public final static Property<GeoData> data = new Property<>(__INSTANCE, 2,
            4, String.class, "data");

    /**
     * Order matches the ordinals 0 to 2.
     */
    @SuppressWarnings("unchecked")
    public final static Property<GeoData>[] __ALL_PROPERTIES = new Property[]{
            id,
            method,
            data
    };

    public final static Property<GeoData> __ID_PROPERTY = id;

    @Override
    public Class<GeoData> getEntityClass() {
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
    public Property<GeoData>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<GeoData> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public io.objectbox.internal.IdGetter<GeoData> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<GeoData> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Reads the public id field directly, so it stays 0 until a put writes the assigned id back.
     */
    static final class GeoDataIdGetter implements IdGetter<GeoData> {
        @Override
        public long getId(GeoData object) {
            return object.id;
        }
    }

}
