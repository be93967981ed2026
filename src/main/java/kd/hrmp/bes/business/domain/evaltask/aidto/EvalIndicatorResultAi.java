/*
 * Records one indicator's result within a group: group id, name and order, the indicator id, code,
 * name and type. The answer goes in whichever field the type uses: a score string, option results
 * or short answer text. It also carries analysis and reason texts. Nothing here enforces that only
 * the field matching the type is filled, so readers have to branch on indicatorType themselves.
 */
package kd.hrmp.bes.business.domain.evaltask.aidto;

import java.util.List;

public class EvalIndicatorResultAi {

    /**
     * 维度分组ID
     */
    private Long indicatorGroupId;

    /**
     * 维度分组名称
     */
    private String indicatorGroupName;

    /**
     * 维度分组顺序
     */
    int groupAreaSeq;

    /**
     * 维度ID
     */
    private Long indicatorId;

    /**
     * 维度所属分组的排序
     */
    private int indicgroupseq;

    /**
     * 维度排序
     */
    private int indicAreaSeq;

    /**
     * 指标编码
     */
    private String indicatorNumber;

    /**
     * 维度名称
     */
    private String indicatorName;



    /**
     * 指标类型0-数值  1-选项题    2-简答题
     */
    private String indicatorType;

    /**
     * For option-type indicators, one entry per option. It is package-private, null until set and
     * stored by reference.
     */
    List<EvalIndicatorOptionResultAi> evalIndicatorOption;

    /**
     * 评分
     */
    private String indicatorScore;



    /**
     * 纯文字回答
     */
    private String shortAnswer;


    /**
     * 用指标描述进行分析
     */
    private String indicatorResultInfo;

    /**
     * 指标描述
     */
    private String indicatorReason;

    /**
     * Package-private primitive int, so it is 0 when never set.
     */
    public int getGroupAreaSeq() {
        return groupAreaSeq;
    }

    public void setGroupAreaSeq(int groupAreaSeq) {
        this.groupAreaSeq = groupAreaSeq;
    }

    public Long getIndicatorId() {
        return indicatorId;
    }

    public void setIndicatorId(Long indicatorId) {
        this.indicatorId = indicatorId;
    }

    public String getIndicatorName() {
        return indicatorName;
    }

    public void setIndicatorName(String indicatorName) {
        this.indicatorName = indicatorName;
    }

    /**
     * The score is text and may be null. A reader that needs a number has to parse it.
     */
    public String getIndicatorScore() {
        return indicatorScore;
    }

    public void setIndicatorScore(String indicatorScore) {
        this.indicatorScore = indicatorScore;
    }

    public Long getIndicatorGroupId() {
        return indicatorGroupId;
    }

    public void setIndicatorGroupId(Long indicatorGroupId) {
        this.indicatorGroupId = indicatorGroupId;
    }

    public String getIndicatorGroupName() {
        return indicatorGroupName;
    }

    public void setIndicatorGroupName(String indicatorGroupName) {
        this.indicatorGroupName = indicatorGroupName;
    }

    /**
     * Compared as a string. No check here limits it to the three codes listed in the field
     * comment.
     */
    public String getIndicatorType() {
        return indicatorType;
    }

    public void setIndicatorType(String indicatorType) {
        this.indicatorType = indicatorType;
    }

    public String getIndicatorNumber() {
        return indicatorNumber;
    }

    public void setIndicatorNumber(String indicatorNumber) {
        this.indicatorNumber = indicatorNumber;
    }

    public int getIndicgroupseq() {
        return indicgroupseq;
    }

    public void setIndicgroupseq(int indicgroupseq) {
        this.indicgroupseq = indicgroupseq;
    }

    public String getIndicatorReason() {
        return indicatorReason;
    }
    public void setIndicatorReason(String indicatorReason) {
        this.indicatorReason = indicatorReason;
    }

    public List<EvalIndicatorOptionResultAi> getEvalIndicatorOption() {
        return evalIndicatorOption;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setEvalIndicatorOption(List<EvalIndicatorOptionResultAi> evalIndicatorOption) {
        this.evalIndicatorOption = evalIndicatorOption;
    }

    public String getIndicatorResultInfo() {
        return indicatorResultInfo;
    }

    public void setIndicatorResultInfo(String indicatorResultInfo) {
        this.indicatorResultInfo = indicatorResultInfo;
    }

    /**
     * Filled for short-answer indicators. Nothing clears it when the type is numeric or option.
     */
    public String getShortAnswer() {
        return shortAnswer;
    }

    public void setShortAnswer(String shortAnswer) {
        this.shortAnswer = shortAnswer;
    }

    public int getIndicAreaSeq() {
        return indicAreaSeq;
    }

    public void setIndicAreaSeq(int indicAreaSeq) {
        this.indicAreaSeq = indicAreaSeq;
    }
}
