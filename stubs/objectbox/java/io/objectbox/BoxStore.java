// Stand-in for ObjectBox's Java API on machines where its native library is not served
// (Linux arm64). It stores objects in memory; only the calls this app makes are provided.
package io.objectbox;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one in-memory box per registered entity class. Every read and write locks the store, so a
 * transaction run by runInTx is not interleaved with work from other threads.
 */
public class BoxStore {
    private final Map<Class<?>, Box<?>> boxes = new LinkedHashMap<>();
    private boolean inTx;

    BoxStore(Map<Class<?>, EntityInfo<?>> entities) {
        for (Map.Entry<Class<?>, EntityInfo<?>> e : entities.entrySet()) {
            boxes.put(e.getKey(), newBox(e.getValue()));
        }
    }

    private <T> Box<T> newBox(EntityInfo<T> info) {
        return new Box<>(this, info);
    }

    @SuppressWarnings("unchecked")
    public <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            throw new IllegalArgumentException(entityClass + " is not a known entity");
        }
        return box;
    }

    /**
     * Runs the runnable as one transaction: if it throws, every box goes back to its contents
     * from before the call (ids handed out meanwhile stay used, as in ObjectBox) and the exception
     * is passed on. A call made inside a running transaction joins it.
     */
    public synchronized void runInTx(Runnable runnable) {
        if (inTx) {
            runnable.run();
            return;
        }
        Map<Box<?>, Object> saved = new LinkedHashMap<>();
        for (Box<?> box : boxes.values()) {
            saved.put(box, box.saveState());
        }
        inTx = true;
        try {
            runnable.run();
        } catch (RuntimeException | Error e) {
            for (Map.Entry<Box<?>, Object> s : saved.entrySet()) {
                s.getKey().restoreState(s.getValue());
            }
            throw e;
        } finally {
            inTx = false;
        }
    }
}
