// Stand-in for ObjectBox's Java API on machines where its native library is not served
// (Linux arm64). It stores objects in memory; only the calls this app makes are provided.
package io.objectbox.internal;

public interface IdGetter<T> {
    long getId(T entity);
}
