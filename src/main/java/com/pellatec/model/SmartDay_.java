/*
 * Static metadata that ObjectBox uses for SmartDay: names, entity id 1, property descriptors, the
 * id getter and the cursor factory, all exposed through the EntityInfo getters. MyObjectBox
 * registers __INSTANCE, and SmartDayCursor reads its property ids and id getter from here.
 */
package com.pellatec.model;

import io.objectbox.EntityInfo;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.List;

public final class SmartDay_ implements EntityInfo<SmartDay> {

    public final static String __DB_NAME = "SmartDay";
    public final static int __ENTITY_ID = 1;
    public final static String __ENTITY_NAME = "SmartDay";
    public final static Class<SmartDay> __ENTITY_CLASS = com.pellatec.model.SmartDay.class;
    public final static CursorFactory<SmartDay> __CURSOR_FACTORY = new SmartDayCursor.Factory();
    final static SmartDayIdGetter __ID_GETTER = new SmartDayIdGetter();
    /**
     * Must stay declared before the Property fields, which pass __INSTANCE to their constructors.
     * Static fields initialize in textual order, so moving this line lower would hand them null.
     */
    public final static com.pellatec.model.SmartDay_ __INSTANCE = new SmartDay_();

    /**
     * The arguments are ordinal 0, model property id 1, type and name; true marks this as the id
     * property.
     */
    public final static io.objectbox.Property<SmartDay> id = new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public final static io.objectbox.Property<SmartDay> date = new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "date");
    /**
     * Ordinal 2 but property id 4, matching the id given to instance in MyObjectBox.
     */
    public final static io.objectbox.Property<SmartDay> instance = new io.objectbox.Property<>(__INSTANCE, 2, 4, String.class, "instance");
    /**
     * Stored as a String column while the Java field is a List, with SmartItemConverter converting
     * between them.
     */
    public final static io.objectbox.Property<SmartDay> items = new io.objectbox.Property<SmartDay>(__INSTANCE, 3, 3, String.class, "items", false, "items", Converters.SmartItemConverter.class, List.class);

    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<SmartDay>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            date,
            instance,
            items
    };

    @SuppressWarnings("unchecked")
    public final static io.objectbox.Property<SmartDay> __ID_PROPERTY = id;


    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<SmartDay> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public io.objectbox.Property<SmartDay>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<SmartDay> getIdProperty() {

        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<SmartDay> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<SmartDay> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    static final class SmartDayIdGetter implements IdGetter<SmartDay> {
        @Override
        public long getId(SmartDay entity) {
            return entity.id;
        }
    }

}
