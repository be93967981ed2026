/*
 * Kinds of online-evaluation validation tips; the code is the key of the tip map.
 */
package kd.hrmp.bes.common.enums;

public enum EvalValidTypeEnum {

    OBJ_DEL_ENUM("1"),

    EVALUATOR_DEL_ENUM("2"),

    EVALUATOR_CON_DEL_ENUM("3"),

    EVALUATOR_CON_OBJ_DEL_ENUM("4"),

    EVAL_TASK_STATUS_ENUM("5"),

    SUBTASK_FINISH_ENUM("6"),

    OVER_EVALUATOR_NUM_ENUM("7"),

    CUR_OVER_EVALUATOR_NUM("8");

    private final String code;

    EvalValidTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
