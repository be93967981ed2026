/*
 * Maps an evaluation content record's anonymization mode and main-body setting to one of four
 * evaluator types.
 */
package kd.hrmp.bes.business.domain.anonadjust;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.bes.common.enums.EvaluatorTypeEnum;

/**
 * @Description 评价主体帮助类
 */
public class EvalAdjustRelHelper {
    /**
     * Both fields are compared as strings with "10", and any other value, including null, takes
     * the other branch. For example, anonmode "10" with evalmainbody "20" gives
     * ANON_ACCOUNT_NO_MAIN_BODY, and both null gives ANON_NO_MAIN_BODY.
     */
    public static EvaluatorTypeEnum getEvaluatorTypeEnum(DynamicObject evalContent) {
        String anonMode = evalContent.getString("anonmode");
        String evalMainBody = evalContent.getString("evalmainbody");
        EvaluatorTypeEnum evaluatorTypeEnum;
        if ("10".equals(anonMode)) {
            if ("10".equals(evalMainBody)) {
                evaluatorTypeEnum = EvaluatorTypeEnum.ANON_ACCOUNT_MAIN_BODY;
            } else {
                evaluatorTypeEnum = EvaluatorTypeEnum.ANON_ACCOUNT_NO_MAIN_BODY;
            }

        } else {
            if ("10".equals(evalMainBody)) {
                evaluatorTypeEnum = EvaluatorTypeEnum.ANON_MAIN_BODY;
            } else {
                evaluatorTypeEnum = EvaluatorTypeEnum.ANON_NO_MAIN_BODY;
            }
        }
        return evaluatorTypeEnum;
    }
}
