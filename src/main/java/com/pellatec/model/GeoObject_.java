/*
 * Describes the GeoObject entity to ObjectBox: its names, entity id, typed Property handles, id
 * getter and cursor factory. The Property fields are what queries use, for example ListFilter
 * filtering on entityType and the boolean flags. Their ids are also what GeoObjectCursor copies
 * into the slots of `put`. The interface methods just return these static fields or matching
 * literals.
 */
package com.pellatec.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.List;

/**
 * Properties for entity "GeoObject". Can be used for QueryBuilder and for referencing DB names.
 */
public final class GeoObject_ implements EntityInfo<GeoObject> {

    public static final String __DB_NAME = "GeoObject";

    /**
     * `getEntityId` returns the same literal, so the two must change together.
     */
    public static final int __ENTITY_ID = 5;

    public static final String __ENTITY_NAME = "GeoObject";

    public static final Class<GeoObject> __ENTITY_CLASS = GeoObject.class;

    /**
     * Creates a GeoObjectCursor whenever the store asks this entity for a cursor.
     */
    public static final CursorFactory<GeoObject> __CURSOR_FACTORY = new GeoObjectCursor.Factory();
    static final GeoObjectIdGetter __ID_GETTER = new GeoObjectIdGetter();

    /**
     * This field must stay above the Property fields, because Java runs static initializers in
     * textual order. Placed later, every Property would receive a null entity info.
     */
    public final static GeoObject_ __INSTANCE = new GeoObject_();

    /**
     * The trailing `true, "id"` marks this as the id property, the one returned by `getIdProperty`
     * and read through GeoObjectIdGetter.
     */
    public final static Property<GeoObject> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Each Property takes its ordinal (its index in __ALL_PROPERTIES, from 0 to 24), its property
     * id (read by GeoObjectCursor as `.id`), its Java type and its name. Each ordinal matches the
     * property's position in the array below.
     */
    public final static Property<GeoObject> entityType = new Property<>(__INSTANCE, 1, 8, String.class, "entityType");
    public final static Property<GeoObject> entityId = new Property<>(__INSTANCE, 2, 3, String.class, "entityId");
    public final static Property<GeoObject> instance = new Property<>(__INSTANCE, 3, 37, String.class, "instance");
    public final static Property<GeoObject> enabled = new Property<>(__INSTANCE, 4, 41, boolean.class, "enabled");
    public final static Property<GeoObject> name = new Property<>(__INSTANCE, 5, 20, String.class, "name");
    public final static Property<GeoObject> priority = new Property<>(__INSTANCE, 6, 22, Integer.class, "priority");
    public final static Property<GeoObject> days = new Property<>(__INSTANCE, 7, 23, String.class, "days");
    public final static Property<GeoObject> latitude = new Property<>(__INSTANCE, 8, 28, Double.class, "latitude");
    public final static Property<GeoObject> longitude = new Property<>(__INSTANCE, 9, 29, Double.class, "longitude");
    public final static Property<GeoObject> radius = new Property<>(__INSTANCE, 10, 58, Integer.class, "radius");
    public final static Property<GeoObject> categories = new Property<>(__INSTANCE, 11, 21, String.class, "categories");
    /**
     * The value is stored as String but exposed as a List through ListStringConverter, the same
     * converter GeoObjectCursor applies when writing.
     */
    public final static Property<GeoObject> subInstances = new Property<>(__INSTANCE, 12, 40, String.class, "subInstances", false, "subInstances", Converters.ListStringConverter.class, List.class);
    public final static Property<GeoObject> rate = new Property<>(__INSTANCE, 13, 4, int.class, "rate");
    public final static Property<GeoObject> checkin = new Property<>(__INSTANCE, 14, 6, boolean.class, "checkin");
    public final static Property<GeoObject> favorite = new Property<>(__INSTANCE, 15, 7, boolean.class, "favorite");
    public final static Property<GeoObject> smart = new Property<>(__INSTANCE, 16, 60, boolean.class, "smart");
    public final static Property<GeoObject> qr = new Property<>(__INSTANCE, 17, 56, boolean.class, "qr");
    public final static Property<GeoObject> location = new Property<>(__INSTANCE, 18, 59, boolean.class, "location");
    public final static Property<GeoObject> prize = new Property<>(__INSTANCE, 19, 44, boolean.class, "prize");
    public final static Property<GeoObject> finished = new Property<>(__INSTANCE, 20, 61, boolean.class, "finished");
    public final static Property<GeoObject> updated = new Property<>(__INSTANCE, 21, 49, String.class, "updated");
    public final static Property<GeoObject> json = new Property<>(__INSTANCE, 22, 17, String.class, "json");
    public final static Property<GeoObject> updatedList = new Property<>(__INSTANCE, 23, 50, String.class, "updatedList");
    public final static Property<GeoObject> jsonList = new Property<>(__INSTANCE, 24, 51, String.class, "jsonList");

    /**
     * Declared after every Property so none of its elements is null, and listed in ordinal order.
     */
    @SuppressWarnings("unchecked")
    public final static Property<GeoObject>[] __ALL_PROPERTIES = new Property[]{
            id,
            entityType,
            entityId,
            instance,
            enabled,
            name,
            priority,
            days,
            latitude,
            longitude,
            radius,
            categories,
            subInstances,
            rate,
            checkin,
            favorite,
            smart,
            qr,
            location,
            prize,
            finished,
            updated,
            json,
            updatedList,
            jsonList
    };

    /**
     * The id property returned by `getIdProperty`.
     */
    public final static Property<GeoObject> __ID_PROPERTY = id;

    @Override
    public Class<GeoObject> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        // This literal matches __ENTITY_NAME and __DB_NAME, and `getDbName` returns the same text.
        return "GeoObject";
    }

    @Override
    public int getEntityId() {
        return 5;
    }

    @Override
    public Property<GeoObject>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<GeoObject> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<GeoObject> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<GeoObject> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return "GeoObject";
    }

    /**
     * Reads the public `id` field directly. GeoObjectCursor.getId goes through this getter.
     */
    static final class GeoObjectIdGetter implements IdGetter<GeoObject> {
        @Override
        public long getId(GeoObject object) {
            return object.id;
        }
    }
}
