/*
 * Evaluator kind of an evaluation content, from realorcryptonym, specificevaluator, anonmode and
 * evalmainbody. The code is what the online form keeps under "cache_evaluatorenum".
 */
package kd.hrmp.bes.common.enums;

public enum EvaluatorTypeEnum {

    REAL_USER_MAIN_BODY("2"),

    REAL_USER_NO_MAIN_BODY("3"),

    REAL_NO_EVALUATOR("4"),

    ANON_ACCOUNT_MAIN_BODY("5"),

    ANON_ACCOUNT_NO_MAIN_BODY("6"),

    /**
     * 免登录，分评价主体。
     * The limit is per main body (participantnumber).
     */
    ANON_MAIN_BODY("7"),

    /**
     * 免登录，不分评价主体。
     * The limit is the content's evaluatornummax.
     */
    ANON_NO_MAIN_BODY("1"),

    ANON_NO_EVALUATOR("8");

    private final String code;

    EvaluatorTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
