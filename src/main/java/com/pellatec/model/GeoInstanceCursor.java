/*
 * Writes GeoInstance entities to the ObjectBox store in one native call. That call carries three
 * strings, the int version and five boolean flags, each tagged with its property id from
 * GeoInstance_.
 */
package com.pellatec.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class GeoInstanceCursor extends Cursor<GeoInstance> {
    static final class Factory implements CursorFactory<GeoInstance> {
        @Override
        public Cursor<GeoInstance> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new GeoInstanceCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final GeoInstance_.GeoInstanceIdGetter ID_GETTER = GeoInstance_.__ID_GETTER;

    private final static int __ID_entityId = GeoInstance_.entityId.id;
    private final static int __ID_hasAgenda = GeoInstance_.hasAgenda.id;
    private final static int __ID_downloadShown = GeoInstance_.downloadShown.id;
    private final static int __ID_downloadedData = GeoInstance_.downloadedData.id;
    private final static int __ID_downloadedImages = GeoInstance_.downloadedImages.id;
    private final static int __ID_version = GeoInstance_.version.id;
    private final static int __ID_loginShown = GeoInstance_.loginShown.id;
    private final static int __ID_updated = GeoInstance_.updated.id;
    private final static int __ID_json = GeoInstance_.json.id;


    public GeoInstanceCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, GeoInstance_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(GeoInstance entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(GeoInstance entity) {
        String entityId = entity.entityId;
        // Strings use id 0 when null, so the store leaves that property out; the scalar fields
        // below are always sent.
        int __id1 = entityId != null ? __ID_entityId : 0;
        String updated = entity.updated;
        int __id8 = updated != null ? __ID_updated : 0;
        // Reads json through its getter because the field is private. The parsed cache in
        // GeoInstance is not written.
        String json = entity.getJson();
        int __id9 = json != null ? __ID_json : 0;

        // first and complete put in a single call
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, entityId,
                __id8, updated,
                __id9, json,
                0, null, __ID_version, entity.version,
                __ID_hasAgenda, entity.hasAgenda ? 1 : 0,
                __ID_downloadShown, entity.downloadShown ? 1 : 0,
                __ID_downloadedData, entity.downloadedData ? 1 : 0,
                __ID_downloadedImages, entity.downloadedImages ? 1 : 0,
                __ID_loginShown, entity.loginShown ? 1 : 0,
                0, 0.0F, 0, 0.0);

        // Writing the assigned id back lets a later put of the same object update this record.
        entity.id = __assignedId;
        return __assignedId;    }
}
