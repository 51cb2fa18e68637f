/*
 * Writes GeoObject entities into an ObjectBox store. `put` splits an object's fields into four
 * `collect` calls on the native cursor handle. The first call carries PUT_FLAG_FIRST, the middle
 * ones carry no flag, and the last carries PUT_FLAG_COMPLETE with the entity id, so the calls must
 * stay in that order. Property ids come from GeoObject_, and the nested Factory is how GeoObject_
 * hands out instances of this cursor.
 */
package com.pellatec.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.List;

/**
 * Cursor for Entity: {@link GeoObject}
 * <p>
 * Generated.
 */
public final class GeoObjectCursor extends Cursor<GeoObject> {

    /**
     * Turns the subInstances list into its stored form during `put`. Each cursor holds its own
     * converter.
     */
    private final Converters.ListStringConverter subInstancesConverter = new Converters.ListStringConverter();
    /**
     * ID getter for GeoObject
     */
    private static final GeoObject_.GeoObjectIdGetter ID_GETTER = GeoObject_.__ID_GETTER;

    /**
     * Property ids are copied once from GeoObject_ when the class loads. In every `collect` slot
     * one of these ids is paired with a value, and an id of 0 makes the slot unused, which is how
     * null fields are left out.
     */
    private final static int __ID_entityType = GeoObject_.entityType.id;
    private final static int __ID_entityId = GeoObject_.entityId.id;
    private final static int __ID_instance = GeoObject_.instance.id;
    private final static int __ID_enabled = GeoObject_.enabled.id;
    private final static int __ID_name = GeoObject_.name.id;
    private final static int __ID_priority = GeoObject_.priority.id;
    private final static int __ID_days = GeoObject_.days.id;
    private final static int __ID_latitude = GeoObject_.latitude.id;
    private final static int __ID_longitude = GeoObject_.longitude.id;
    private final static int __ID_radius = GeoObject_.radius.id;
    private final static int __ID_categories = GeoObject_.categories.id;
    private final static int __ID_subInstances = GeoObject_.subInstances.id;
    private final static int __ID_rate = GeoObject_.rate.id;
    private final static int __ID_checkin = GeoObject_.checkin.id;
    private final static int __ID_favorite = GeoObject_.favorite.id;
    private final static int __ID_smart = GeoObject_.smart.id;
    private final static int __ID_qr = GeoObject_.qr.id;
    private final static int __ID_location = GeoObject_.location.id;
    private final static int __ID_prize = GeoObject_.prize.id;
    private final static int __ID_finished = GeoObject_.finished.id;
    private final static int __ID_updated = GeoObject_.updated.id;
    private final static int __ID_json = GeoObject_.json.id;
    private final static int __ID_updatedList = GeoObject_.updatedList.id;
    private final static int __ID_jsonList = GeoObject_.jsonList.id;

    /**
     * Passing GeoObject_.__INSTANCE gives the base cursor the entity's metadata. Instances are
     * created through Factory rather than directly.
     */
    public GeoObjectCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, GeoObject_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(GeoObject entity) {
        // Reads `entity.id` through the shared getter declared in GeoObject_.
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(GeoObject entity) {
        // Each nullable field gets a local id that is its property id when the value is non-null
        // and 0 otherwise. The value and that id are then passed together, so a null is skipped
        // instead of written.
        int __id10;
        String entityType = entity.entityType;
        int __id1 = entityType != null ? __ID_entityType : 0;
        String entityId = entity.entityId;
        int __id2 = entityId != null ? __ID_entityId : 0;
        String instance = entity.instance;
        int __id3 = instance != null ? __ID_instance : 0;
        String name = entity.name;
        int __id6 = name != null ? __ID_name : 0;

        // The first batch holds four strings and must carry PUT_FLAG_FIRST to open the put. Its id
        // argument is 0 because the id is only supplied with the final batch.
        collect400000(this.cursor, 0, PUT_FLAG_FIRST, __id1, entityType, __id2, entityId, __id3, instance, __id6, name);

        String days = entity.days;
        int __id8 = days != null ? __ID_days : 0;
        String categories = entity.categories;
        int __id12 = categories != null ? __ID_categories : 0;
        List<String> subInstances = entity.subInstances;
        int __id13 = subInstances != null ? __ID_subInstances : 0;
        String updated = entity.updated;
        int __id22 = updated != null ? __ID_updated : 0;

        // subInstances is converted only when non-null, so the converter never receives null. For
        // example, a null list gives `__id13 = 0` and a null value.
        collect400000(this.cursor, 0, 0, __id8, days, __id12, categories, __id13, __id13 != 0 ? subInstancesConverter.convertToDatabaseValue(subInstances) : null, __id22, updated);

        // json and jsonList are read through getters, while the other fields are read directly.
        String json = entity.getJson();
        int __id23 = json != null ? __ID_json : 0;
        String updatedList = entity.updatedList;
        int __id52 = updatedList != null ? __ID_updatedList : 0;
        String jsonList = entity.getJsonList();
        int __id25 = jsonList != null ? __ID_jsonList : 0;
        Integer priority = entity.priority;
        __id10 = priority != null ? __ID_priority : 0;
        Integer radius = entity.radius;
        int __id11 = radius != null ? __ID_radius : 0;
        Double latitude = entity.latitude;
        int __id9 = latitude != null ? __ID_latitude : 0;

        // Primitive fields (rate and the booleans) are always written, with booleans stored as 1
        // or 0. Boxed numbers are unboxed only when their id is non-zero, which avoids a
        // NullPointerException for a null priority, radius or latitude.
        collect313311(this.cursor, 0, 0,
                __id23, json,
                __id52, updatedList,
                __id25, jsonList,
                0, null,
                __id10, __id10 != 0 ? priority.intValue() : 0,
                __id11, __id11 != 0 ? radius.intValue() : 0,
                __ID_rate, entity.rate,
                __ID_enabled, entity.enabled ? 1 : 0,
                __ID_checkin, entity.checkin ? 1 : 0,
                __ID_favorite, entity.favorite ? 1 : 0,
                0, 0,
                __id9, __id9 != 0 ? latitude.doubleValue() : 0);

        Double longitude = entity.longitude;
        int __id20 = longitude != null ? __ID_longitude : 0;

        // The final batch passes `entity.id` and PUT_FLAG_COMPLETE, and the call returns the
        // stored id. Under ObjectBox's convention an id of 0 asks the store to assign a new one.
        long __insertedId = collect313311(this.cursor, entity.id, PUT_FLAG_COMPLETE,
                0, null,
                0, null,
                0, null,
                0, null,
                __ID_smart, entity.smart ? 1 : 0,
                __ID_qr, entity.qr ? 1 : 0,
                __ID_location, entity.location ? 1 : 0,
                __ID_prize, entity.prize ? 1 : 0,
                __ID_finished, entity.finished ? 1 : 0,
                0, 0,
                0, 0,
                __id20, __id20 != 0 ? longitude.doubleValue() : 0);

        // Writing the id back means a later `put` of the same object updates its row instead of
        // inserting a new one.
        entity.id = __insertedId;

        return __insertedId;
    }

    /**
     * Used by GeoObject_.__CURSOR_FACTORY so the store can build a GeoObjectCursor for a
     * transaction.
     */
    static final class Factory implements CursorFactory<GeoObject> {
        @Override
        public Cursor<GeoObject> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new GeoObjectCursor(tx, cursor, boxStore);
        }
    }
}
