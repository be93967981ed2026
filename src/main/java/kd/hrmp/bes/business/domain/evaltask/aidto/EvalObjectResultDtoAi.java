/*
 * Holds a flat snapshot of one evaluation task's result for one evaluation content. It carries the
 * task and content identifiers, the scoring settings, and counts of indicators, groups, objects
 * and evaluators. It also holds summary scores, plus per-object results in either a person list or
 * an org list. It is a plain mutable bean with no logic: every getter returns the field as stored,
 * and every setter overwrites it without checks, so whoever builds it decides which fields are
 * filled. Because it implements Serializable, the whole object serializes only if every field,
 * including the list implementations and their elements, is serializable too.
 */
package kd.hrmp.bes.business.domain.evaltask.aidto;

import java.io.Serializable;
import java.util.List;

import kd.hrmp.bes.common.enums.EvalModeEnum;

/**
 * 评议对象结果DTO（AI专用）
 */
public class EvalObjectResultDtoAi implements Serializable {

    /**
     * Fixed version marker for Java serialization; changing it makes instances serialized under
     * the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Package-private, like evalTaskId and evalGroupInfo, so classes in the same package can read
     * and write it directly without going through the accessors.
     */
    EvalModeEnum evaModeType;

    Long evalTaskId;

    private String evalTaskName;

    private Long evalContentId;

    private String evalmainbody; // 评议主题

    private String indicatorevaltype; // 指标评议方式

    private String evalscen; // 评议场景

    /**
     * The int counts here and below default to 0 when never set, so a zero count cannot be told
     * apart from one that was never filled in.
     */
    private int indicatorCount; // 指标数量

    /**
     * Only stored here; nothing in this class applies this precision to avgScore or the other
     * string scores, so any rounding happens in the code that fills them.
     */
    private int scoreaccuracy; // 评议分值精确度

    private String carrytype; // 评分方式

    private int evalGroupCount; // 评议分组数量

    private int evalObjCount; // 评议对象数量

    private String evalObjNames; // 评议对象中文名称

    private int evaluatorCount; // 评议人数

    private int evaluatorZTCount; // 提交人数

    private String evaluatorZTInfo; // 提交人中文名称

    /**
     * Held as an int, so a fractional total cannot be stored here, unlike the summary scores
     * below, which are kept as strings whose format is set by whoever fills them.
     */
    private int totalScore; // 总分

    private String evalContentName;

    /**
     * The setter keeps the caller's list reference rather than a copy, so later changes to that
     * list show through getEvalGroupInfo.
     */
    List<EvalGroupInfoAi> evalGroupInfo; //评议分组信息

    private String avgScore; // 人均分

    private String maxScoreInAll; // 全体最高分

    private String minScoreInAll; // 全体最低分

    private String evalObjTotalScore; // 有效总分/总应得

    private String evalObjType;

    /**
     * The accessors are named isIndicatorGroup and setIndicatorGroup, so bean-based tools see a
     * property called indicatorGroup; isTotalArea follows the same pattern, and both default to
     * false.
     */
    private boolean isIndicatorGroup; // 是否启用指标分组（是分组显示，否平铺显示）

    private boolean isTotalArea;

    /**
     * Per-object results are split by object kind into a person list and an org list; nothing here
     * keeps them consistent with evalObjType or evalObjCount, and either may be null if never set.
     */
    private List<EvalObjectPersonResultInfoAi> evalObjectPersonResult;
    private List<EvalObjectOrgResultInfoAi> evalObjectObjResult;

    public String getEvalmainbody() {
        return evalmainbody;
    }

    public void setEvalmainbody(String evalmainbody) {
        this.evalmainbody = evalmainbody;
    }

    public Long getEvalTaskId() {
        return this.evalTaskId;
    }

    public void setEvalTaskId(Long evalTaskId) {
        this.evalTaskId = evalTaskId;
    }

    public String getEvalTaskName() {
        return this.evalTaskName;
    }

    public void setEvalTaskName(String evalTaskName) {
        this.evalTaskName = evalTaskName;
    }

    public Long getEvalContentId() {
        return this.evalContentId;
    }

    public void setEvalContentId(Long evalContentId) {
        this.evalContentId = evalContentId;
    }

    public String getEvalContentName() {
        return this.evalContentName;
    }

    public void setEvalContentName(String evalContentName) {
        this.evalContentName = evalContentName;
    }

    public String getEvalObjType() {
        return this.evalObjType;
    }

    public void setEvalObjType(String evalObjType) {
        this.evalObjType = evalObjType;
    }

    public List<EvalObjectPersonResultInfoAi> getEvalObjectPersonResult() {
        return evalObjectPersonResult;
    }

    public void setEvalObjectPersonResult(List<EvalObjectPersonResultInfoAi> evalObjectPersonResult) {
        this.evalObjectPersonResult = evalObjectPersonResult;
    }

    public List<EvalObjectOrgResultInfoAi> getEvalObjectObjResult() {
        return evalObjectObjResult;
    }

    public void setEvalObjectObjResult(List<EvalObjectOrgResultInfoAi> evalObjectObjResult) {
        this.evalObjectObjResult = evalObjectObjResult;
    }

    public EvalModeEnum getEvaModeType() {
        return evaModeType;
    }

    public void setEvaModeType(EvalModeEnum evaModeType) {
        this.evaModeType = evaModeType;
    }

    public String getEvalscen() {
        return this.evalscen;
    }

    public void setEvalscen(String evalscen) {
        this.evalscen = evalscen;
    }

    public int getIndicatorCount() {
        return this.indicatorCount;
    }

    public void setIndicatorCount(int indicatorCount) {
        this.indicatorCount = indicatorCount;
    }

    public int getTotalScore() {
        return this.totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public int getEvalObjCount() {
        return this.evalObjCount;
    }

    public void setEvalObjCount(int evalObjCount) {
        this.evalObjCount = evalObjCount;
    }

    public String getEvalObjNames() {
        return this.evalObjNames;
    }

    public void setEvalObjNames(String evalObjNames) {
        this.evalObjNames = evalObjNames;
    }

    public int getEvaluatorCount() {
        return this.evaluatorCount;
    }

    public void setEvaluatorCount(int evaluatorCount) {
        this.evaluatorCount = evaluatorCount;
    }

    public String getAvgScore() {
        return this.avgScore;
    }

    public void setAvgScore(String avgScore) {
        this.avgScore = avgScore;
    }

    public String getMaxScoreInAll() {
        return this.maxScoreInAll;
    }

    public void setMaxScoreInAll(String maxScoreInAll) {
        this.maxScoreInAll = maxScoreInAll;
    }

    public String getMinScoreInAll() {
        return this.minScoreInAll;
    }

    public void setMinScoreInAll(String minScoreInAll) {
        this.minScoreInAll = minScoreInAll;
    }

    public String getEvalObjTotalScore() {
        return this.evalObjTotalScore;
    }

    public void setEvalObjTotalScore(String evalObjTotalScore) {
        this.evalObjTotalScore = evalObjTotalScore;
    }

    public boolean isIndicatorGroup() {
        return this.isIndicatorGroup;
    }

    public void setIndicatorGroup(boolean indicatorGroup) {
        isIndicatorGroup = indicatorGroup;
    }

    public int getEvalGroupCount() {
        return this.evalGroupCount;
    }

    public void setEvalGroupCount(int evalGroupCount) {
        this.evalGroupCount = evalGroupCount;
    }

    public List<EvalGroupInfoAi> getEvalGroupInfo() {
        return this.evalGroupInfo;
    }

    public void setEvalGroupInfo(List<EvalGroupInfoAi> evalGroupInfo) {
        this.evalGroupInfo = evalGroupInfo;
    }

    public int getEvaluatorZTCount() {
        return this.evaluatorZTCount;
    }

    public void setEvaluatorZTCount(int evaluatorZTCount) {
        this.evaluatorZTCount = evaluatorZTCount;
    }

    public String getEvaluatorZTInfo() {
        return this.evaluatorZTInfo;
    }

    public void setEvaluatorZTInfo(String evaluatorZTInfo) {
        this.evaluatorZTInfo = evaluatorZTInfo;
    }

    public String getIndicatorevaltype() {
        return this.indicatorevaltype;
    }

    public void setIndicatorevaltype(String indicatorevaltype) {
        this.indicatorevaltype = indicatorevaltype;
    }

    public boolean isTotalArea() {
        return this.isTotalArea;
    }

    public void setTotalArea(boolean totalArea) {
        isTotalArea = totalArea;
    }

    public int getScoreaccuracy() {
        return this.scoreaccuracy;
    }

    public void setScoreaccuracy(int scoreaccuracy) {
        this.scoreaccuracy = scoreaccuracy;
    }

    public String getCarrytype() {
        return this.carrytype;
    }

    public void setCarrytype(String carrytype) {
        this.carrytype = carrytype;
    }
}
