// Stand-in of the kd.bos host platform: a filter on one column, "=" or "in".
package kd.bos.orm.query;

import java.util.Collection;
import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String compare;
    private final Object value;

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * Only "=" and "in" are evaluated, by comparing String.valueOf forms; other operators throw,
     * unlike the platform's QFilter, which accepts operators such as ">" and "like".
     */
    public boolean test(DynamicObject row) {
        String actual = String.valueOf(row.get(property));
        if ("in".equals(compare)) {
            return ((Collection<?>) value).stream().anyMatch(v -> String.valueOf(v).equals(actual));
        }
        if ("=".equals(compare)) {
            return String.valueOf(value).equals(actual);
        }
        throw new IllegalArgumentException("unknown compare " + compare);
    }
}
