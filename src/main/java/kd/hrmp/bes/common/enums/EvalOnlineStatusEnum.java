/*
 * Status of a content or an evaluated object on the online evaluation form; the codes match the
 * subtask status codes they are filled from.
 */
package kd.hrmp.bes.common.enums;

public enum EvalOnlineStatusEnum {

    TOEVAL("A"),

    EVALED("C");

    private final String code;

    EvalOnlineStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
