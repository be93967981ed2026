// Stand-in for the platform's query filter: a condition on a property path, with and/or groups,
// evaluated in memory by the entity store stand-in.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> nested = new ArrayList<>();

    private final List<Boolean> nestedIsAnd = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nested.add(filter);
        nestedIsAnd.add(true);
        return this;
    }

    public QFilter or(QFilter filter) {
        nested.add(filter);
        nestedIsAnd.add(false);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the object matches; rows bound by entry path (row queries) stand for their entry. */
    public boolean matches(DynamicObject obj, Map<String, DynamicObject> boundRows) {
        boolean result = test(values(obj, "", property, boundRows));
        for (int i = 0; i < nested.size(); i++) {
            result = nestedIsAnd.get(i) ? result && nested.get(i).matches(obj, boundRows)
                : result || nested.get(i).matches(obj, boundRows);
        }
        return result;
    }

    /** The values at a property path: one per entry row the path passes through. */
    public static List<Object> values(DynamicObject obj, String prefix, String path, Map<String, DynamicObject> boundRows) {
        Map<String, Object> own = obj.getValues();
        if (own.containsKey(path)) {
            return Collections.singletonList(idOf(own.get(path)));
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            return Collections.singletonList(idOf(obj.get(path)));
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object headValue = obj.get(head);
        List<DynamicObject> entryRows = entryRows(obj, head);
        if (entryRows != null) {
            DynamicObject bound = boundRows.get(prefix + head);
            List<DynamicObject> rows = bound != null ? Collections.singletonList(bound) : entryRows;
            List<Object> result = new ArrayList<>();
            for (DynamicObject row : rows) {
                result.addAll(values(row, prefix + head + ".", rest, boundRows));
            }
            return result;
        }
        if (headValue instanceof DynamicObject) {
            return values((DynamicObject) headValue, prefix + head + ".", rest, boundRows);
        }
        return Collections.singletonList("id".equals(rest) ? headValue : null);
    }

    /** The rows of an entry (none when it was never filled), or null when the name is no entry. */
    public static List<DynamicObject> entryRows(DynamicObject obj, String name) {
        Object value = obj.get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        return value == null && obj.getDataEntityType().getProperties().get(name) instanceof ICollectionProperty
            ? Collections.emptyList() : null;
    }

    private static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private boolean test(List<Object> actuals) {
        boolean negated = "not in".equals(cp);
        return actuals.stream().anyMatch(actual -> testOne(actual) != negated);
    }

    private boolean testOne(Object actual) {
        switch (cp) {
            case "=":
                return compare(actual, value) == 0;
            case "in":
            case "not in":
                return candidates().stream().anyMatch(candidate -> compare(actual, candidate) == 0);
            case "<=":
                return !unsetDate(actual, value) && compare(actual, value) <= 0;
            // Only the operators =, in, not in and <= are evaluated here; any other operator
            // string throws, although the platform's QFilter also accepts others such as >, >= and
            // like.
            default:
                throw new UnsupportedOperationException("operator " + cp);
        }
    }

    private Collection<?> candidates() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Collections.singletonList(value);
    }

    /** An unset date, as a database's empty column, matches no ordering comparison. */
    private static boolean unsetDate(Object actual, Object expected) {
        return actual == null && expected instanceof Date || expected == null && actual instanceof Date;
    }

    /** Compares as typed columns: numbers with numbers, text with text, dates with dates; unset as false, 0 or "". */
    private static int compare(Object actual, Object expected) {
        Object left = idOf(actual);
        Object right = idOf(expected);
        if (left == null && right == null) {
            return 0;
        }
        Object sample = left == null ? right : left;
        if (sample instanceof Boolean) {
            return Boolean.compare(bool(left), bool(right));
        }
        if (sample instanceof Date) {
            return Long.compare(left == null ? 0 : ((Date) left).getTime(), right == null ? 0 : ((Date) right).getTime());
        }
        BigDecimal leftNumber = number(left);
        BigDecimal rightNumber = number(right);
        if ((left instanceof Number || right instanceof Number) && leftNumber != null && rightNumber != null) {
            return leftNumber.compareTo(rightNumber);
        }
        return String.valueOf(left == null ? "" : left).compareTo(String.valueOf(right == null ? "" : right));
    }

    private static boolean bool(Object value) {
        return value instanceof Boolean ? (Boolean) value : "1".equals(value) || "true".equals(value);
    }

    private static BigDecimal number(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        for (int i = 0; i < nested.size(); i++) {
            text.append(nestedIsAnd.get(i) ? " AND (" : " OR (").append(nested.get(i)).append(')');
        }
        return text.toString();
    }
}
