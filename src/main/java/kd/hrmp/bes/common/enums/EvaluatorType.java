/*
 * Whether a real-name evaluator is inside the system or an outsider.
 */
package kd.hrmp.bes.common.enums;

public enum EvaluatorType {

    SYSTEM_IN,

    SYSTEM_OUT
}
