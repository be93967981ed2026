/*
 * Who is evaluating on the online form: the task, the evaluator (by id, phone or anonymous
 * account) and, for anonymous evaluators, the evaluator number and main body.
 */
package kd.hrmp.bes.common.dto;

public class LoginParamDTO {

    private Long evalTaskId;

    /**
     * The evaluator's id: evalinternalper or evaloutsiderentryid
     */
    private Long evaluatorId;

    /**
     * "0" by id, "1" by phone, "2" by anonymous account
     */
    private String evaluatorIdType;

    /**
     * "1" internal person, "2" outsider
     */
    private String evaluatorType;

    /**
     * phone or anonymous account
     */
    private String evaluator;

    private String evalNum;

    private String evalBody;

    public Long getEvalTaskId() {
        return evalTaskId;
    }

    public void setEvalTaskId(Long evalTaskId) {
        this.evalTaskId = evalTaskId;
    }

    public Long getEvaluatorId() {
        return evaluatorId;
    }

    public void setEvaluatorId(Long evaluatorId) {
        this.evaluatorId = evaluatorId;
    }

    public String getEvaluatorIdType() {
        return evaluatorIdType;
    }

    public void setEvaluatorIdType(String evaluatorIdType) {
        this.evaluatorIdType = evaluatorIdType;
    }

    public String getEvaluatorType() {
        return evaluatorType;
    }

    public void setEvaluatorType(String evaluatorType) {
        this.evaluatorType = evaluatorType;
    }

    public String getEvaluator() {
        return evaluator;
    }

    public void setEvaluator(String evaluator) {
        this.evaluator = evaluator;
    }

    public String getEvalNum() {
        return evalNum;
    }

    public void setEvalNum(String evalNum) {
        this.evalNum = evalNum;
    }

    public String getEvalBody() {
        return evalBody;
    }

    public void setEvalBody(String evalBody) {
        this.evalBody = evalBody;
    }
}
