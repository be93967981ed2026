/*
 * Number texts of subtasks and anonymous evaluators.
 */
package kd.hrmp.bes.common.utils;

import java.util.Locale;

public class NumUtil {

    private NumUtil() {
    }

    /**
     * Zero-padded to three digits, e.g. 7 gives "007" and 1234 gives "1234".
     */
    public static String formatNumber(int num) {
        return String.format(Locale.ROOT, "%03d", num);
    }
}
