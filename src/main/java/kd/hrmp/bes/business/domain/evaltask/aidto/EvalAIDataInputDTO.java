/*
 * Mutable holder for the input to an AI evaluation: a content id, an evaluation mode and a
 * free-form input string. All three are nullable and pass through their accessors unchanged.
 */
package kd.hrmp.bes.business.domain.evaltask.aidto;

import kd.hrmp.bes.common.enums.EvalModeEnum;

public class EvalAIDataInputDTO {

    private Long evalContentId;

    /**
     * This field and inputInfoStr are package-private, so same-package code can set them without
     * the setters.
     */
    EvalModeEnum evaModeType;

    String inputInfoStr;

    public Long getEvalContentId() {
        return evalContentId;
    }

    public void setEvalContentId(Long evalContentId) {
        this.evalContentId = evalContentId;
    }

    public EvalModeEnum getEvaModeType() {
        return evaModeType;
    }

    public void setEvaModeType(EvalModeEnum evaModeType) {
        this.evaModeType = evaModeType;
    }

    public String getInputInfoStr() {
        return inputInfoStr;
    }

    public void setInputInfoStr(String inputInfoStr) {
        this.inputInfoStr = inputInfoStr;
    }

}
