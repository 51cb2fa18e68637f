/*
 * Writes SmartDay objects into the store. put reads each field and passes a property id only for
 * non-null values. It converts the items list to its String form and hands everything to one
 * native collect call, which returns the stored id. Property ids and the id getter come from
 * SmartDay_, and the nested Factory is what SmartDay_ exposes for creating this cursor.
 */
package com.pellatec.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.List;

/**
 * Cursor class for {@link SmartDay}. Implementation is used by ObjectBox internally.
 */
public final class SmartDayCursor extends Cursor<SmartDay> {
    private static final SmartDay_.SmartDayIdGetter ID_GETTER = SmartDay_.__ID_GETTER;

    /**
     * One converter per cursor, used only by put to turn the items list into its database String.
     */
    private final Converters.SmartItemConverter itemsConverter = new Converters.SmartItemConverter();

    private final static int __ID_date = SmartDay_.date.id;
    private final static int __ID_instance = SmartDay_.instance.id;
    private final static int __ID_items = SmartDay_.items.id;

    public SmartDayCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, SmartDay_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(SmartDay entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(SmartDay entity) {
        String date = entity.date;
        // A zero id leaves that slot unused, so a null field is not written: date == null gives
        // __id1 = 0.
        int __id1 = date != null ? __ID_date : 0;
        String instance = entity.instance;
        int __id2 = instance != null ? __ID_instance : 0;
        List<com.pellatec.model.SmartItem> items = entity.items;
        int __id3 = items != null ? __ID_items : 0;

        // The conversion runs only when items is non-null. The trailing zeros and nulls fill the
        // unused slots of the fixed-signature collect call. The returned id is written back, so a
        // new entity with id 0 receives its assigned id.
        entity.id = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, date, __id2, instance, __id3, __id3 != 0 ? itemsConverter.convertToDatabaseValue(items) : null,
                0, null, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0);

        return entity.id;
    }

    /**
     * Creates cursors for {@link SmartDay}.
     */
    static final class Factory implements CursorFactory<SmartDay> {
        @Override
        public Cursor<SmartDay> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new SmartDayCursor(tx, cursor, boxStore);
        }
    }
}
