/*
 * Constants of the subtask calculations.
 */
package kd.hrmp.bes.common.constants.eval;

import java.math.RoundingMode;

public interface EvalSubTaskConstants {

    /**
     * Rounding of intermediate divisions
     */
    RoundingMode DEFAULT_ROUND_MODE = RoundingMode.HALF_UP;
}
