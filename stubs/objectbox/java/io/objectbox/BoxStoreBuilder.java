// Stand-in for ObjectBox's Java API on machines where its native library is not served
// (Linux arm64). It stores objects in memory; only the calls this app makes are provided.
package io.objectbox;

import java.util.LinkedHashMap;
import java.util.Map;

public class BoxStoreBuilder {
    private final Map<Class<?>, EntityInfo<?>> entities = new LinkedHashMap<>();

    /** The model bytes from ModelBuilder are not needed by the in-memory store. */
    public BoxStoreBuilder(byte[] model) {
    }

    public void entity(EntityInfo<?> entityInfo) {
        entities.put(entityInfo.getEntityClass(), entityInfo);
    }

    /** Accepted and ignored: nothing is written to disk. */
    public BoxStoreBuilder androidContext(Object context) {
        return this;
    }

    /** Each build gives a new, empty store. */
    public BoxStore build() {
        return new BoxStore(entities);
    }
}
