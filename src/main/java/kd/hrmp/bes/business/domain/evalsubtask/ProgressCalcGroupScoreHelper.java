/*
 * Computes one scoring group's score for evaluation objects and for evaluators from their
 * evaluation subtasks, writing it into the matching row of each object's groupscoreentry. It is a
 * stateful worker driven by ProgressCalcHelper, whose indicator map, per-indicator scoring, weight
 * conversion and main body grouping it calls. The caller sets content, group entry id, subtask
 * list and counts through the setters. It then calls calcEvalObjGroupIndicatorScore per evaluator
 * followed by doCalcEvalObjGroupScore, or calcTotalEvaluatorScore per evaluation object followed
 * by doCalcEvaluatorGroupScore. Results collect in the three score maps, which nothing here
 * empties, so a reused instance carries earlier entries into the next total.
 */
package kd.hrmp.bes.business.domain.evalsubtask;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.hrmp.bes.common.constants.eval.EvalSubTaskConstants;
import kd.hrmp.bes.common.enums.EvalSubTaskStatusEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * <h1>进度计算分组得分HELPER</h1>
 *
 */
public class ProgressCalcGroupScoreHelper implements EvalSubTaskConstants {

    /**
     * Supplies indicatorIdMap, per-indicator scores, weight conversion, main body grouping and the
     * rounding mode used below.
     */
    ProgressCalcHelper progressCalcHelper;
    /**
     * Evaluator score keyed by the pair (evaluator id, converted main body weight). A repeat of
     * the same pair overwrites, and the weighted sum over all entries feeds the plain average.
     */
    Map<Pair<String,BigDecimal>, BigDecimal> evaluatorTotalScoreMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * Same scores keyed by evaluator id alone with the weight kept beside them, read only under
     * main body weighting.
     */
    Map<String,Pair<BigDecimal,BigDecimal>> evaluatorMainBodyScoreMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * Group score of each evaluation object for the current evaluator, averaged in
     * doCalcEvaluatorGroupScore.
     */
    Map<Long,BigDecimal> evalObjTotalScoreMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * Selects which groupscoreentry row is written or zeroed; rows with any other groupentryid are
     * left alone.
     */
    private long groupEntryId;
    Map<String, List<DynamicObject>> curEvalObjAllEvalSubTaskGroupByEvaluator;

    List<DynamicObject> curGroupSubTaskList;
    DynamicObject evalObj;
    DynamicObject evaluator;
    String evaluatorId;
    long evalObjId;
    DynamicObject contentObj;

    /**
     * Total indicators in the group, the divisor for calculation method "3" even when only some
     * were evaluated; it must be non-zero then.
     */
    int curGroupTotalIndicatorNum;

    /**
     * Divisors for the two plain averages, used as set rather than taken from map sizes, so
     * evaluators or objects without evaluated subtasks still count if included here.
     */
    int evaluatorNum;
    int evalObjNum;

    public ProgressCalcGroupScoreHelper(ProgressCalcHelper progressCalcHelper) {
        this.progressCalcHelper = progressCalcHelper;
    }

    /**
     * 计算 评估对象在分组中的 指标分数
     */
    public void calcEvalObjGroupIndicatorScore() {

        // Sums one evaluator's indicator scores in the group with no indicator weighting. Only
        // subtasks in the evaluated status whose indicator entry is in indicatorIdMap count.
        BigDecimal curIndicatorScoreSum = BigDecimal.ZERO;
        boolean existEvaluated = false;
        // 分组不考虑权重
        for (DynamicObject evalSubTask : curGroupSubTaskList) {
            String taskStatus = evalSubTask.getString("taskstatus");
            if (!EvalSubTaskStatusEnum.IS_EVALUATE.getCode().equals(taskStatus)) {
                continue;
            }

            // 取上面校验过的跟踪评估对象的指标
            long evalIndicatorEntryId = evalSubTask.getLong("evalindicatorentryid");
            DynamicObject taskIndicatorObj = progressCalcHelper.indicatorIdMap.get(evalIndicatorEntryId);
            if (taskIndicatorObj == null) {
                continue;
            }
            existEvaluated = true;
            // 计算当前指标综合 -> 计算 按照评估人分组  评估内容下的  相同维度和指标 的综合
            String calcMethod = contentObj.getString("calcmethod");
            BigDecimal curIndicatorResult = progressCalcHelper.getCurIndicatorScore(calcMethod, evalSubTask, taskIndicatorObj);
            curIndicatorScoreSum = curIndicatorScoreSum.add(curIndicatorResult);

        }
        // If nothing counted, this evaluator gets no map entry, so it adds nothing to either
        // total.
        if (!existEvaluated) {
            return;
        }

        // The main body weight is read from the first subtask only, so every subtask in the list
        // is taken to share it.
        DynamicObject evalSubTask = curGroupSubTaskList.get(0);
        BigDecimal evalBodyWeight = progressCalcHelper.convertWeight(evalSubTask.getBigDecimal("evalbodyweight"));
        // Average method: the sum is divided by all indicators of the group. For example, 4
        // indicators with two evaluated at 8 and 6 give 14 / 4 = 3.5; other methods keep the sum.
        if ("3".equals(contentObj.getString("calcmethod"))) {
            // 当计算方式为取平均值时，要除指标数量
            curIndicatorScoreSum = curIndicatorScoreSum.divide(new BigDecimal(curGroupTotalIndicatorNum), 9,DEFAULT_ROUND_MODE);
        }
        evaluatorTotalScoreMap.put(Pair.of(evaluatorId,evalBodyWeight), curIndicatorScoreSum);
        evaluatorMainBodyScoreMap.put(evaluatorId,Pair.of(evalBodyWeight,curIndicatorScoreSum));

    }

    /**
     * 计算当前评估对象，分组的总进度
     */
    public void doCalcEvalObjGroupScore() {

        // 考虑全部没有分组评估，算0
        // 当前评估对象所有评估人都没有评估，将评估对象上该组得分置0
        if (CollectionUtils.isEmpty(evaluatorTotalScoreMap)) {
            // No evaluator produced a score, so the object's row for this group is set to zero
            // instead of keeping an old value.
            cleanGroupScore(evalObj);
            return;
        }

        // 结果总得分
        BigDecimal totalScore;

        // 是否评估主体
        String evalObjIdKey = progressCalcHelper.getEvalObjIdKey(contentObj);
        String needMainBody = contentObj.getString("evalmainbody");
        // "10" selects main body weighting, where scores are averaged within each body before
        // being added up.
        if ("10".equals(needMainBody)) {
            List<ProgressCalcHelper.MainBodyGroup> mainBodyGroupList = progressCalcHelper.getMainBodyGroupList(evalObj,contentObj,curEvalObjAllEvalSubTaskGroupByEvaluator,evalObjIdKey);
            totalScore = setMainBodyTotalScore(evaluatorMainBodyScoreMap, mainBodyGroupList);
        } else {
            // 汇总当前评估对象的得分
            // 所有评估人得分累加之和/评估人总数
            BigDecimal totalScoreSum = evaluatorTotalScoreMap.entrySet().stream().map(
                    entry -> entry.getKey().getRight().multiply(entry.getValue())).reduce(
                    BigDecimal.ZERO, BigDecimal::add);
            // Weighted sum over evaluatorNum at scale 9. For example, weights 0.6 and 0.4 with
            // scores 80 and 90 over two evaluators give (48 + 36) / 2 = 42.
            totalScore = totalScoreSum.divide(new BigDecimal(evaluatorNum), 9, DEFAULT_ROUND_MODE);
        }

        // 设置总得分
        setGroupScore(evalObj, totalScore);

    }

    /**
     * 当前分组设置评估主体得分
     * @param evaluatorMainBodyScoreMap 评估人map
     * @param mainBodyGroupList 主体分组
     */
    public static BigDecimal setMainBodyTotalScore(Map<String,Pair<BigDecimal,BigDecimal>> evaluatorMainBodyScoreMap,List<ProgressCalcHelper.MainBodyGroup> mainBodyGroupList){

        // 按照主体统计 各主体评估人个数
        Map<String, Integer> mainBodyEvaluatorNum = mainBodyGroupList.stream().collect(Collectors.groupingBy(ProgressCalcHelper.MainBodyGroup::getMainBody, Collectors.collectingAndThen(Collectors.toList(), List::size)));
        // 按照主体 统计 各主体评估人
        Map<String, List<String>> mainBodyEvaluatorIdList = mainBodyGroupList.stream().collect(Collectors.groupingBy(ProgressCalcHelper.MainBodyGroup::getMainBody, Collectors.collectingAndThen(Collectors.toList(), list -> list.stream().map(ProgressCalcHelper.MainBodyGroup::getEvaluatorId).collect(Collectors.toList()))));

        // Each listed evaluator that has a score adds weight × score / number of evaluators listed
        // under its body, and listed but unscored evaluators still enlarge that divisor. For
        // example, a body listing three evaluators, two scored 80 and 70 at weight 0.5, gives
        // 0.5×80/3 + 0.5×70/3 = 25.
        BigDecimal totalScore = BigDecimal.ZERO;

        // 循环在当前评估任务中计算当前主体下的所有评估人的平均得分,再根据所有主体的权重,计算总体得分
        for (Map.Entry<String, List<String>> mainBodyEvaluatorEntry : mainBodyEvaluatorIdList.entrySet()) {
            String mainBodyId = mainBodyEvaluatorEntry.getKey();
            for (String evaluator : mainBodyEvaluatorEntry.getValue()) {
                Pair<BigDecimal, BigDecimal> evaluatorScorePair = evaluatorMainBodyScoreMap.get(evaluator);
                if (evaluatorScorePair != null) {
                    // 当前主体在此任务下的评估人数
                    Integer num = mainBodyEvaluatorNum.get(mainBodyId);
                    BigDecimal oneEvaluatorResult = evaluatorScorePair.getLeft().multiply(evaluatorScorePair.getRight()).divide(new BigDecimal(num),9,DEFAULT_ROUND_MODE);
                    totalScore = totalScore.add(oneEvaluatorResult);
                }
            }
        }
        return totalScore;
    }


    /**
     * 计算评估人在分组的总分
     */
    public void calcTotalEvaluatorScore() {

        // Mirrors the object-side sum with the same status filter, indicator filter and average
        // rule. The result is stored per evaluation object, and no main body weight applies.
        BigDecimal curIndicatorScoreSum = BigDecimal.ZERO;
        boolean existEvaluated = false;
        for (DynamicObject evalSubTask : curGroupSubTaskList) {

            String taskStatus = evalSubTask.getString("taskstatus");
            if (!EvalSubTaskStatusEnum.IS_EVALUATE.getCode().equals(taskStatus)) {
                continue;
            }

            // 取上面校验过的跟踪评估对象的指标
            long evalIndicatorEntryId = evalSubTask.getLong("evalindicatorentryid");
            DynamicObject taskIndicatorObj = progressCalcHelper.indicatorIdMap.get(evalIndicatorEntryId);
            if (taskIndicatorObj == null) {
                continue;
            }
            existEvaluated = true;
            // 得到当前指标维度的分数
            String calcMethod = contentObj.getString("calcmethod");
            BigDecimal curIndicatorResult = progressCalcHelper.getCurIndicatorScore(calcMethod, evalSubTask, taskIndicatorObj);
            curIndicatorScoreSum = curIndicatorScoreSum.add(curIndicatorResult);

        }
        if (!existEvaluated) {
            return;
        }

        String calcMethod = contentObj.getString("calcmethod");
        if ("3".equals(calcMethod)) {
            // 当计算方式为取平均值时，要除指标数量
            curIndicatorScoreSum = curIndicatorScoreSum.divide(new BigDecimal(curGroupTotalIndicatorNum), 9, DEFAULT_ROUND_MODE);
        }

        // Keyed by evalObjId, so repeating an object replaces its earlier score instead of adding
        // to it.
        evalObjTotalScoreMap.put(evalObjId, curIndicatorScoreSum);

    }


    /**
     * 计算当前评估人,分组的总进度
     */
    public void doCalcEvaluatorGroupScore() {

        // 考虑全部没有分组评估，算0   当前评估人所有评估对象都没有评估，将评估人上该组得分置0
        if (CollectionUtils.isEmpty(evalObjTotalScoreMap)) {
            // None of this evaluator's objects were evaluated in the group, so its row for the
            // group is zeroed.
            cleanGroupScore(evaluator);
            return;
        }

        // 结果总得分
        BigDecimal totalScore;

        // 汇总当前评估人在当前评估任务下所有评估对象的分数
        BigDecimal totalScoreSum = evalObjTotalScoreMap.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add);
        // Plain average at scale 9. For example, scores 6 and 9 with evalObjNum 3 give 15 / 3 = 5.
        totalScore =totalScoreSum.divide(new BigDecimal(evalObjNum), 9, DEFAULT_ROUND_MODE);

        // 设置总得分
        setGroupScore(evaluator, totalScore);

    }

    /**
     * 当前分组 清除分数
     * @param obj
     */
    private void cleanGroupScore(DynamicObject obj) {

        DynamicObjectCollection groupScoreEntry = obj.getDynamicObjectCollection("groupscoreentry");
        for (DynamicObject groupScoreRow : groupScoreEntry) {

            long curGroupEntryId = groupScoreRow.getLong("groupentryid");
            // Every matching row is zeroed, whereas setGroupScore writes only one match.
            if (curGroupEntryId == groupEntryId) {
                groupScoreRow.set("groupscore", BigDecimal.ZERO);
            }
        }

    }

    /**
     * 设置总得分
     * @param scoreOwner
     * @param totalScore
     */
    private void setGroupScore(DynamicObject scoreOwner, BigDecimal totalScore) {

        // The scale-9 intermediate is rounded to the content's scoreaccuracy with its configured
        // rounding mode. For example, at accuracy 1, 42.000000000 becomes 42.0.
        int scoreAccuracy = contentObj.getInt("scoreaccuracy");
        RoundingMode roundingMode = ProgressCalcHelper.getRoundingMode(contentObj);

        DynamicObjectCollection groupScoreEntry = scoreOwner.getDynamicObjectCollection("groupscoreentry");

        Optional<DynamicObject> groupScoreRowAny =
                groupScoreEntry.stream().filter(obj -> obj.getLong("groupentryid") == groupEntryId).findAny();
        // Without a row for this group nothing is written and no row is added.
        if (groupScoreRowAny.isPresent()) {
            DynamicObject groupScoreRow = groupScoreRowAny.get();
            // 保留小数位数，注意有可能是·总分的小数位数
            groupScoreRow.set("groupscore", totalScore.setScale(scoreAccuracy, roundingMode));
        }
    }


    public void setGroupEntryId(long groupEntryId) {
        this.groupEntryId = groupEntryId;
    }

    public void setCurGroupSubTaskList(List<DynamicObject> curGroupSubTaskList) {
        this.curGroupSubTaskList = curGroupSubTaskList;
    }

    public DynamicObject getEvalObj() {
        return evalObj;
    }

    public void setEvalObj(DynamicObject evalObj) {
        this.evalObj = evalObj;
    }

    public DynamicObject getContentObj() {
        return contentObj;
    }

    public void setContentObj(DynamicObject contentObj) {
        this.contentObj = contentObj;
    }

    public void setEvaluatorId(String evaluatorId) {
        this.evaluatorId = evaluatorId;
    }

    public void setCurEvalObjAllEvalSubTaskGroupByEvaluator(Map<String, List<DynamicObject>> curEvalObjAllEvalSubTaskGroupByEvaluator) {
        this.curEvalObjAllEvalSubTaskGroupByEvaluator = curEvalObjAllEvalSubTaskGroupByEvaluator;
    }

    public void setEvaluator(DynamicObject evaluator) {
        this.evaluator = evaluator;
    }

    public void setEvalObjId(long evalObjId) {
        this.evalObjId = evalObjId;
    }

    public void setCurGroupTotalIndicatorNum(int curGroupTotalIndicatorNum) {
        this.curGroupTotalIndicatorNum = curGroupTotalIndicatorNum;
    }

    public void setEvaluatorNum(int evaluatorNum) {
        this.evaluatorNum = evaluatorNum;
    }

    public void setEvalObjNum(int evalObjNum) {
        this.evalObjNum = evalObjNum;
    }
}
