/*
 * Emptiness checks, used by the rule matcher for blank counterparties. Null is always empty, text
 * is empty when blank, collections and maps are empty when they hold nothing, and arrays are empty
 * when their length is zero; any other object, such as the number 0, is never empty.
 */
package kd.tmc.fbp.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class EmptyUtil {

    /**
     * null, a blank string and an empty collection, map or array are empty.
     */
    public static boolean isEmpty(Object value) {
        if (value instanceof CharSequence) {
            return value.toString().isBlank();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return value == null || value.getClass().isArray() && Array.getLength(value) == 0;
    }

    public static boolean isNoEmpty(Object value) {
        return !isEmpty(value);
    }
}
