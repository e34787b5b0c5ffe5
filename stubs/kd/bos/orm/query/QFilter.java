/*
 * Stand-in for the platform's query filter: property, compare operator and value, joined with
 * and/or. The stand-in's store evaluates it against records (=, !=, in, not in, like, <, >, <=,
 * >=, is null, is not null); a property path reads through referenced objects.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {

    private final String property;
    private final String cp;
    private Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** Whether the record passes this filter and the filters joined to it, left to right. */
    public boolean matches(DynamicObject record) {
        boolean result = matchesSelf(record);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).matches(record);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    public static boolean matchesAll(DynamicObject record, QFilter... filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.matches(record)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean matchesSelf(DynamicObject record) {
        Object actual = read(record, property);
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return values().stream().anyMatch(v -> same(actual, v));
            case "not in":
                return values().stream().noneMatch(v -> same(actual, v));
            case "like":
                String regex = Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return actual != null && Pattern.compile(regex, Pattern.DOTALL).matcher(String.valueOf(actual)).matches();
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            default:
                int compared = compare(actual, value);
                switch (cp) {
                    case "<":
                        return compared < 0;
                    case ">":
                        return compared > 0;
                    case "<=":
                        return compared <= 0;
                    case ">=":
                        return compared >= 0;
                    default:
                        throw new IllegalArgumentException("Unsupported compare " + cp);
                }
        }
    }

    private static Object read(DynamicObject record, String path) {
        Object actual = record.get(path);
        if (actual instanceof DynamicObject) {
            return ((DynamicObject) actual).getPkValue();
        }
        if (actual == null && path.endsWith(".id")) {
            Object head = record.get(path.substring(0, path.length() - 3));
            return head instanceof DynamicObject ? ((DynamicObject) head).getPkValue() : null;
        }
        return actual;
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().toList();
        }
        return List.of(value);
    }

    private static boolean same(Object actual, Object expected) {
        if (actual == null || expected == null) {
            return actual == expected;
        }
        if (actual instanceof Number && expected instanceof Number || actual instanceof Number && isNumeric(expected)
            || expected instanceof Number && isNumeric(actual)) {
            return new java.math.BigDecimal(String.valueOf(actual)).compareTo(new java.math.BigDecimal(String.valueOf(expected))) == 0;
        }
        if (actual instanceof Boolean || expected instanceof Boolean) {
            return String.valueOf(actual).equalsIgnoreCase(String.valueOf(expected))
                || "1".equals(String.valueOf(expected)) && Boolean.TRUE.equals(actual)
                || "0".equals(String.valueOf(expected)) && Boolean.FALSE.equals(actual);
        }
        return String.valueOf(actual).equals(String.valueOf(expected));
    }

    private static boolean isNumeric(Object value) {
        return String.valueOf(value).matches("-?\\d+(\\.\\d+)?");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object actual, Object expected) {
        if (actual == null) {
            return -1;
        }
        if (actual instanceof Number || expected instanceof Number) {
            return new java.math.BigDecimal(String.valueOf(actual)).compareTo(new java.math.BigDecimal(String.valueOf(expected)));
        }
        if (actual instanceof Date && expected instanceof Date) {
            return ((Date) actual).compareTo((Date) expected);
        }
        return ((Comparable) String.valueOf(actual)).compareTo(String.valueOf(expected));
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests.size() + " joined");
    }
}
