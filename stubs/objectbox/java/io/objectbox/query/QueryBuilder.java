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
 * in ObjectBox 2.x, which folds only ASCII letters (É and é differ).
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
            return v instanceof String && equalsIgnoreCase((String) v, value);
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
                if (compareIgnoreCase(s, i, value, value.length()) == 0) {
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
                    if (equalsIgnoreCase((String) v, value)) {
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

    /** Descending; missing values last for numbers, first for strings (see addOrder). */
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

    /**
     * Ties keep id order. A missing value sorts first; in descending order that stays so for
     * strings, while for numbers it counts as the smallest value and so goes last.
     */
    private QueryBuilder<T> addOrder(Property<T> property, boolean descending) {
        Comparator<Map<Integer, Object>> c = (a, b) -> {
            Object x = a.get(property.id);
            Object y = b.get(property.id);
            if (x == null || y == null) {
                if (x == y) {
                    return 0;
                }
                int nullFirst = x == null ? -1 : 1;
                boolean string = (x == null ? y : x) instanceof String;
                return descending && !string ? -nullFirst : nullFirst;
            }
            int r = compare(x, y);
            return descending ? -r : r;
        };
        order = order == null ? c : order.thenComparing(c);
        return this;
    }

    private static int compare(Object a, Object b) {
        if (a instanceof String) {
            String x = (String) a;
            String y = (String) b;
            int r = compareIgnoreCase(x, 0, y, Math.min(x.length(), y.length()));
            return r != 0 ? r : Integer.compare(x.length(), y.length());
        }
        Number x = (Number) a;
        Number y = (Number) b;
        if (x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float) {
            return Double.compare(x.doubleValue(), y.doubleValue());
        }
        return Long.compare(x.longValue(), y.longValue());
    }

    private static boolean equalsIgnoreCase(String s, String value) {
        return s.length() == value.length() && compareIgnoreCase(s, 0, value, value.length()) == 0;
    }

    /** Compares length chars of s from offset with the start of value, folding ASCII letters only. */
    private static int compareIgnoreCase(String s, int offset, String value, int length) {
        for (int i = 0; i < length; i++) {
            int r = Character.compare(lower(s.charAt(offset + i)), lower(value.charAt(i)));
            if (r != 0) {
                return r;
            }
        }
        return 0;
    }

    private static char lower(char c) {
        return c >= 'A' && c <= 'Z' ? (char) (c + ('a' - 'A')) : c;
    }
}
