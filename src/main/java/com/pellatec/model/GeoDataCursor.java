/*
 * Writes GeoData entities to the ObjectBox store. The factory gives each transaction a cursor, and
 * put packs the two string fields into one native call, keyed by the property ids read from
 * GeoData_.
 */
package com.pellatec.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class GeoDataCursor extends Cursor<GeoData> {
    static final class Factory implements CursorFactory<GeoData> {
        @Override
        public Cursor<GeoData> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new GeoDataCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final GeoData_.GeoDataIdGetter ID_GETTER = GeoData_.__ID_GETTER;

    private final static int __ID_method = GeoData_.method.id;
    private final static int __ID_data = GeoData_.data.id;


    public GeoDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, GeoData_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(GeoData entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(GeoData entity) {
        String method = entity.method;
        // A property id of 0 marks a slot as empty, so a null method is left out rather than
        // stored.
        int __id1 = method != null ? __ID_method : 0;
        String data = entity.data;
        int __id2 = data != null ? __ID_data : 0;

        // first and complete put in a single call
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, method,
                __id2, data,
                0, null, 0, null,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0.0F, 0, 0.0);

        // An id of 0 asks the store to assign one; writing it back means a later put of the same
        // object updates that record.
        entity.id = __assignedId;
        return __assignedId;    }
}
