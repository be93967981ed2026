/*
 * Area codes of an evaluation template (areasubentry.acode, indicator areacode).
 */
package kd.hrmp.bes.common.enums;

public enum EvaluationTplAreaEnum {

    SCORE("0"),

    OPEN_DESIGN("1"),

    TOTAL_EVAL("2");

    private final String code;

    EvaluationTplAreaEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
