// Stand-in for ObjectBox's Java API on machines where its native library is not served
// (Linux arm64). It stores objects in memory; only the calls this app makes are provided.
package io.objectbox.query;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** A built query; each find runs it again on the current contents of the box. */
public class Query<T> {
    private final Supplier<List<Map<Integer, Object>>> rows;
    private final Function<Map<Integer, Object>, T> reader;
    private final List<Predicate<Map<Integer, Object>>> conditions;
    private final Comparator<Map<Integer, Object>> order;

    Query(Supplier<List<Map<Integer, Object>>> rows, Function<Map<Integer, Object>, T> reader,
          List<Predicate<Map<Integer, Object>>> conditions, Comparator<Map<Integer, Object>> order) {
        this.rows = rows;
        this.reader = reader;
        this.conditions = conditions;
        this.order = order;
    }

    public List<T> find() {
        return find(0, 0);
    }

    /** Skips offset matches and returns at most limit of the rest (all of them when limit is 0). */
    public List<T> find(long offset, long limit) {
        List<Map<Integer, Object>> matches = new ArrayList<>();
        for (Map<Integer, Object> row : rows.get()) {
            if (matchesAll(row)) {
                matches.add(row);
            }
        }
        if (order != null) {
            matches.sort(order);
        }
        List<T> result = new ArrayList<>();
        for (long i = offset; i < matches.size() && (limit == 0 || i < offset + limit); i++) {
            result.add(reader.apply(matches.get((int) i)));
        }
        return result;
    }

    public T findFirst() {
        List<T> first = find(0, 1);
        return first.isEmpty() ? null : first.get(0);
    }

    private boolean matchesAll(Map<Integer, Object> row) {
        for (Predicate<Map<Integer, Object>> condition : conditions) {
            if (!condition.test(row)) {
                return false;
            }
        }
        return true;
    }
}
