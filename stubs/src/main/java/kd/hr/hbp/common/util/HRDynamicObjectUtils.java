// Stand-in for the HR base layer's object helpers.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {

    /** Copies every value of the source into the target under the same names. */
    public static void copy(DynamicObject source, DynamicObject target) {
        source.getValues().forEach(target::set);
    }
}
