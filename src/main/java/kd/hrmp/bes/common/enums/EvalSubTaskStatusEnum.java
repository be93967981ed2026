/*
 * Status codes of an evaluation subtask (taskstatus). "C" and "D" are the two finished codes.
 */
package kd.hrmp.bes.common.enums;

public enum EvalSubTaskStatusEnum {

    UN_EVALUATE("A"),

    IS_EVALUATE("C"),

    ABSTAIN("D");

    private final String code;

    EvalSubTaskStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
