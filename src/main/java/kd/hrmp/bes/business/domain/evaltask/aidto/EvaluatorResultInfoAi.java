/*
 * Carries one evaluator's result record: who evaluated and whether that is shown as real or
 * cryptonym, the body name and weight, the indicator type, name and entry id, the numeric score,
 * and any option-level results. It is a plain mutable bean with unchecked getters and setters;
 * unlike EvalObjectResultDtoAi, it does not implement Serializable.
 */
package kd.hrmp.bes.business.domain.evaltask.aidto;

import java.math.BigDecimal;
import java.util.List;

public class EvaluatorResultInfoAi {

    private String realorcryptonym;

    private Long evaluatorId;

    private String evalbodyname;

    /**
     * The weight is kept as a String while the score below is a BigDecimal, so any arithmetic with
     * the weight first needs the caller to parse it.
     */
    private String evalbodyweight;

    private String indicatortype;

    /**
     * Package-private, so same-package code can set it without the setter.
     */
    String indicatorName;

    private Long evalindicatorentryid;

    /**
     * Null when never set; a BigDecimal keeps exactly the decimal places it was given, with no
     * rounding applied here.
     */
    private BigDecimal numerical; //分值

    /**
     * The setter stores the caller's list reference, so edits made to that list afterwards are
     * visible through the getter.
     */
    private List<EvalIndicatorOptionResultAi> evalIndicatorOptionResult;

    public String getRealorcryptonym() {
        return realorcryptonym;
    }

    public void setRealorcryptonym(String realorcryptonym) {
        this.realorcryptonym = realorcryptonym;
    }

    public String getEvalbodyname() {
        return evalbodyname;
    }

    public void setEvalbodyname(String evalbodyname) {
        this.evalbodyname = evalbodyname;
    }

    public Long getEvaluatorId() {
        return evaluatorId;
    }

    public void setEvaluatorId(Long evaluatorId) {
        this.evaluatorId = evaluatorId;
    }

    public String getEvalbodyweight() {
        return evalbodyweight;
    }

    public void setEvalbodyweight(String evalbodyweight) {
        this.evalbodyweight = evalbodyweight;
    }

    public String getIndicatortype() {
        return indicatortype;
    }

    public void setIndicatortype(String indicatortype) {
        this.indicatortype = indicatortype;
    }

    public String getIndicatorName() {
        return indicatorName;
    }

    public void setIndicatorName(String indicatorName) {
        this.indicatorName = indicatorName;
    }

    public Long getEvalindicatorentryid() {
        return evalindicatorentryid;
    }

    public void setEvalindicatorentryid(Long evalindicatorentryid) {
        this.evalindicatorentryid = evalindicatorentryid;
    }

    public BigDecimal getNumerical() {
        return numerical;
    }

    public void setNumerical(BigDecimal numerical) {
        this.numerical = numerical;
    }

    public List<EvalIndicatorOptionResultAi> getEvalIndicatorOptionResult() {
        return evalIndicatorOptionResult;
    }

    public void setEvalIndicatorOptionResult(List<EvalIndicatorOptionResultAi> evalIndicatorOptionResult) {
        this.evalIndicatorOptionResult = evalIndicatorOptionResult;
    }
}
