/*
 * Ids of entity objects and of the references they hold, whatever form the id is stored in.
 */
package kd.hrmp.bes.common.utils;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectIdUtils {

    private DynamicObjectIdUtils() {
    }

    public static List<Long> getIds(List<DynamicObject> dynamicObjects) {
        return dynamicObjects.stream().map(obj -> toLong(obj.getPkValue())).collect(Collectors.toList());
    }

    /**
     * Id of the reference at key: a referenced object gives its pk, a number or numeric text the
     * value itself, nothing gives 0.
     */
    public static long getBaseDataId(DynamicObject dynamicObject, String key) {
        return toLong(dynamicObject.get(key));
    }

    private static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null) {
            return 0L;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? 0L : Long.parseLong(text);
    }
}
