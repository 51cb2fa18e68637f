// Stand-in for ObjectBox's Java API on machines where its native library is not served
// (Linux arm64). It stores objects in memory; only the calls this app makes are provided.
package io.objectbox.query;

import io.objectbox.Property;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Conditions test the stored values (by property id), so a property with a converter is matched
 * on its stored form. Conditions are joined with AND; or() joins the previous condition with the
 * next one into a single OR condition, working left to right. String conditions ignore case, as
 * in ObjectBox 2.x.
 */
public class QueryBuilder<T> {
    private final Supplier<List<Map<Integer, Object>>> rows;
    private final Function<Map<Integer, Object>, T> reader;
    private final List<Predicate<Map<Integer, Object>>> conditions = new ArrayList<>();
    private boolean orNext;
    private Comparator<Map<Integer, Object>> order;

    /** Made by Box.query(): rows gives the stored rows in id order, reader turns one into an object. */
    public QueryBuilder(Supplier<List<Map<Integer, Object>>> rows, Function<Map<Integer, Object>, T> reader) {
        this.rows = rows;
        this.reader = reader;
    }

    public QueryBuilder<T> equal(Property<T> property, String value) {
        checkValue(value);
        return add(row -> {
            Object v = row.get(property.id);
            return v instanceof String && ((String) v).equalsIgnoreCase(value);
        });
    }

    public QueryBuilder<T> equal(Property<T> property, boolean value) {
        return add(row -> {
            Object v = row.get(property.id);
            return v instanceof Number && (((Number) v).longValue() != 0) == value;
        });
    }

    public QueryBuilder<T> contains(Property<T> property, String value) {
        checkValue(value);
        return add(row -> {
            Object v = row.get(property.id);
            if (!(v instanceof String)) {
                return false;
            }
            String s = (String) v;
            for (int i = 0; i + value.length() <= s.length(); i++) {
                if (s.regionMatches(true, i, value, 0, value.length())) {
                    return true;
                }
            }
            return false;
        });
    }

    public QueryBuilder<T> in(Property<T> property, String[] values) {
        for (String value : values) {
            checkValue(value);
        }
        return add(row -> {
            Object v = row.get(property.id);
            if (v instanceof String) {
                for (String value : values) {
                    if (((String) v).equalsIgnoreCase(value)) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    public QueryBuilder<T> notNull(Property<T> property) {
        return add(row -> row.get(property.id) != null);
    }

    public QueryBuilder<T> greater(Property<T> property, double value) {
        return add(row -> {
            Object v = row.get(property.id);
            return v instanceof Number && ((Number) v).doubleValue() > value;
        });
    }

    public QueryBuilder<T> less(Property<T> property, double value) {
        return add(row -> {
            Object v = row.get(property.id);
            return v instanceof Number && ((Number) v).doubleValue() < value;
        });
    }

    public QueryBuilder<T> or() {
        if (conditions.isEmpty() || orNext) {
            throw new IllegalStateException("or() must stand between two conditions");
        }
        orNext = true;
        return this;
    }

    /** Ascending; missing values first, strings compared ignoring case. */
    public QueryBuilder<T> order(Property<T> property) {
        return addOrder(property, false);
    }

    /** Descending; missing values last. */
    public QueryBuilder<T> orderDesc(Property<T> property) {
        return addOrder(property, true);
    }

    public Query<T> build() {
        if (orNext) {
            throw new IllegalStateException("or() is not followed by a condition");
        }
        return new Query<>(rows, reader, new ArrayList<>(conditions), order);
    }

    private static void checkValue(String value) {
        if (value == null) {
            throw new IllegalArgumentException("String value must not be null");
        }
    }

    private QueryBuilder<T> add(Predicate<Map<Integer, Object>> condition) {
        if (orNext) {
            Predicate<Map<Integer, Object>> previous = conditions.remove(conditions.size() - 1);
            conditions.add(row -> previous.test(row) || condition.test(row));
            orNext = false;
        } else {
            conditions.add(condition);
        }
        return this;
    }

    private QueryBuilder<T> addOrder(Property<T> property, boolean descending) {
        Comparator<Map<Integer, Object>> c = (a, b) -> compare(a.get(property.id), b.get(property.id));
        if (descending) {
            c = c.reversed();
        }
        order = order == null ? c : order.thenComparing(c);
        return this;
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof String) {
            return String.CASE_INSENSITIVE_ORDER.compare((String) a, (String) b);
        }
        Number x = (Number) a;
        Number y = (Number) b;
        if (x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float) {
            return Double.compare(x.doubleValue(), y.doubleValue());
        }
        return Long.compare(x.longValue(), y.longValue());
    }
}
