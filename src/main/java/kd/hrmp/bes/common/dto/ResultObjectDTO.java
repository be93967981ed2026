/*
 * One answer of an evaluated object to one indicator on the online form.
 */
package kd.hrmp.bes.common.dto;

import java.math.BigDecimal;

/**
 * A plain holder: nothing checks the answer fields against indicatorType. A reader must pick the
 * field that fits the type and expect the others to be null.
 */
public class ResultObjectDTO {

    /**
     * 指标分录id
     */
    private Long indicatorId;

    /**
     * A single choice, B multiple choice, C numeric, D comment
     */
    private String indicatorType;

    private String indicatorClassify;

    /**
     * One option value, kept as text.
     */
    private String singleChoice;

    /**
     * comma-separated option values
     */
    private String multipleChoice;

    /**
     * BigDecimal keeps the entered number exact, unlike a double, so later score sums do not pick
     * up binary rounding error.
     */
    private BigDecimal numerical;

    /**
     * Null until set; no constructor exists besides the default, so every field starts null.
     */
    private String evaluate;

    private String reason;

    public Long getIndicatorId() {
        return indicatorId;
    }

    public void setIndicatorId(Long indicatorId) {
        this.indicatorId = indicatorId;
    }

    public String getIndicatorType() {
        return indicatorType;
    }

    public void setIndicatorType(String indicatorType) {
        this.indicatorType = indicatorType;
    }

    public String getIndicatorClassify() {
        return indicatorClassify;
    }

    public void setIndicatorClassify(String indicatorClassify) {
        this.indicatorClassify = indicatorClassify;
    }

    public String getSingleChoice() {
        return singleChoice;
    }

    public void setSingleChoice(String singleChoice) {
        this.singleChoice = singleChoice;
    }

    public String getMultipleChoice() {
        return multipleChoice;
    }

    /**
     * Stored exactly as given. Splitting the comma-separated values is left to whoever reads it,
     * and an empty string or null both mean no option was passed on.
     */
    public void setMultipleChoice(String multipleChoice) {
        this.multipleChoice = multipleChoice;
    }

    public BigDecimal getNumerical() {
        return numerical;
    }

    public void setNumerical(BigDecimal numerical) {
        this.numerical = numerical;
    }

    public String getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(String evaluate) {
        this.evaluate = evaluate;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Stored as given with no length or null check.
     */
    public void setReason(String reason) {
        this.reason = reason;
    }
}
