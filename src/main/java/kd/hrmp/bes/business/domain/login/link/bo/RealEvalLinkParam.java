/*
 * Adds the real-name evaluation option to the shared link parameters: whether the evaluator is in
 * the system or an outsider, which decides between a direct page link and a login link.
 */
package kd.hrmp.bes.business.domain.login.link.bo;

import kd.hrmp.bes.common.enums.EvaluatorType;

/**
 * 实名评价参数
 */
public class RealEvalLinkParam extends GenEvalLinkParam {
    private static final long serialVersionUID = 1L;

    /**
     * 评价人类型
     */
    private EvaluatorType evaluatorType;

    public EvaluatorType getEvaluatorType() {
        return evaluatorType;
    }

    public RealEvalLinkParam setEvaluatorType(EvaluatorType evaluatorType) {
        this.evaluatorType = evaluatorType;
        return this;
    }
}
