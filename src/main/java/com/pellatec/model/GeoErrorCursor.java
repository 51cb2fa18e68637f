/*
 * Writes GeoError entities to the ObjectBox store. The seven string fields do not fit one native
 * call, so put sends them in two calls on the same cursor that together form one record.
 */
package com.pellatec.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class GeoErrorCursor extends Cursor<GeoError> {
    static final class Factory implements CursorFactory<GeoError> {
        @Override
        public Cursor<GeoError> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new GeoErrorCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    private static final GeoError_.GeoErrorIdGetter ID_GETTER = GeoError_.__ID_GETTER;

    private final static int __ID_name = GeoError_.name.id;
    private final static int __ID_description = GeoError_.description.id;
    private final static int __ID_createAt = GeoError_.createAt.id;
    private final static int __ID_type = GeoError_.type.id;
    private final static int __ID_deviceModel = GeoError_.deviceModel.id;
    private final static int __ID_deviceVersion = GeoError_.deviceVersion.id;
    private final static int __ID_appVersion = GeoError_.appVersion.id;


    public GeoErrorCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, GeoError_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(GeoError entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(GeoError entity) {
        String name = entity.name;
        // A property id of 0 marks the slot as empty, so null strings are left out of the record.
        int __id1 = name != null ? __ID_name : 0;
        String description = entity.description;
        int __id2 = description != null ? __ID_description : 0;
        String createAt = entity.createAt;
        int __id3 = createAt != null ? __ID_createAt : 0;
        String type = entity.type;
        int __id4 = type != null ? __ID_type : 0;

        // first part of a multi-call put
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id1, name,
                __id2, description,
                __id3, createAt,
                __id4, type);

        String deviceModel = entity.deviceModel;
        int __id5 = deviceModel != null ? __ID_deviceModel : 0;
        String deviceVersion = entity.deviceVersion;
        int __id6 = deviceVersion != null ? __ID_deviceVersion : 0;
        String appVersion = entity.appVersion;
        int __id7 = appVersion != null ? __ID_appVersion : 0;

        // completes the put
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                __id5, deviceModel,
                __id6, deviceVersion,
                __id7, appVersion,
                0, null, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0.0F, 0, 0.0);

        // Writing the assigned id back makes a later put of the same object update this record
        // instead of adding another.
        entity.id = __assignedId;
        return __assignedId;    }
}
