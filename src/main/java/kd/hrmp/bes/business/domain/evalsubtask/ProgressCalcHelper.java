/*
 * Supplies ProgressCalcGroupScoreHelper with what it reads per content: the indicator rows of the
 * contents by indicator id, the score of one evaluated subtask row for one indicator under the
 * content's calculation method, the main body weight as a factor, the key of the evaluated object
 * on a subtask, the (main body, evaluator) pairs of one evaluated object and the rounding mode of
 * the content's carry type.
 */
package kd.hrmp.bes.business.domain.evalsubtask;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.EvalTaskEntityService;

import org.apache.commons.lang3.tuple.Pair;

/**
 * <h1>进度计算HELPER</h1>
 */
public class ProgressCalcHelper {

    private static final EvalTaskEntityService EVAL_TASK_ENTITY_SERVICE = new EvalTaskEntityService();

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * 指标id -> 指标行 (indicatorid, contentid, indicatorclassify, indicatortype, areacode, weight)
     */
    Map<Long, DynamicObject> indicatorIdMap;

    public ProgressCalcHelper(List<Long> contentIdList) {
        this.indicatorIdMap = EVAL_TASK_ENTITY_SERVICE.queryContentIndicatorOriginByContentId(contentIdList);
    }

    /**
     * 当前指标得分。
     * The row's numerical (none counts as 0); calculation method "1" weights it by the
     * indicator's percent weight, the other methods take it as it is.
     */
    public BigDecimal getCurIndicatorScore(String calcMethod, DynamicObject evalSubTask, DynamicObject taskIndicatorObj) {
        BigDecimal numerical = evalSubTask.getBigDecimal("numerical");
        if (numerical == null) {
            return BigDecimal.ZERO;
        }
        if ("1".equals(calcMethod)) {
            return numerical.multiply(taskIndicatorObj.getBigDecimal("weight")).divide(HUNDRED);
        }
        return numerical;
    }

    /**
     * 主体权重百分比转为系数。
     * No weight or 0 counts as 100, as the generators store it.
     */
    public BigDecimal convertWeight(BigDecimal weight) {
        if (weight == null || weight.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ONE;
        }
        return weight.divide(HUNDRED);
    }

    /**
     * 评估对象在子任务上的字段。
     * The object id field for person objects (evaledobjtype "10") or for organisations.
     */
    public String getEvalObjIdKey(DynamicObject contentObj) {
        return "10".equals(contentObj.getString("evaledobjtype")) ? "objinfoperentryid" : "objinfoorgentryid";
    }

    /**
     * One pair per main body and evaluator among the subtasks of the current evaluation object,
     * evaluated or not. The main body is the anonymous body name, or for a real-name task the
     * real-name evaluator row the subtask came from. The rows given are already those of evalObj,
     * so evalObj and evalObjIdKey select nothing further.
     */
    public List<MainBodyGroup> getMainBodyGroupList(DynamicObject evalObj, DynamicObject contentObj,
            Map<String, List<DynamicObject>> curEvalObjAllEvalSubTaskGroupByEvaluator, String evalObjIdKey) {
        boolean anon = !"1".equals(contentObj.getString("realorcryptonym"));
        Set<Pair<String, String>> mainBodyAndEvaluator = new LinkedHashSet<>();
        for (Map.Entry<String, List<DynamicObject>> evaluatorEntry : curEvalObjAllEvalSubTaskGroupByEvaluator.entrySet()) {
            for (DynamicObject evalSubTask : evaluatorEntry.getValue()) {
                String mainBody = anon ? evalSubTask.getString("evalbodynameanon") : evalSubTask.getString("evaluatorrealentryid");
                mainBodyAndEvaluator.add(Pair.of(mainBody, evaluatorEntry.getKey()));
            }
        }
        return mainBodyAndEvaluator.stream().map(pair -> new MainBodyGroup(pair.getLeft(), pair.getRight()))
                .collect(Collectors.toList());
    }

    /**
     * 进位方式。
     * Carrytype "20" rounds up, "30" rounds down, any other rounds half up.
     */
    public static RoundingMode getRoundingMode(DynamicObject contentObj) {
        String carryType = contentObj.getString("carrytype");
        if (HRStringUtils.equals("20", carryType)) {
            return RoundingMode.CEILING;
        } else if (HRStringUtils.equals("30", carryType)) {
            return RoundingMode.FLOOR;
        }
        return RoundingMode.HALF_UP;
    }

    /**
     * 评估主体与评估人
     */
    public static class MainBodyGroup {

        private final String mainBody;

        private final String evaluatorId;

        public MainBodyGroup(String mainBody, String evaluatorId) {
            this.mainBody = mainBody;
            this.evaluatorId = evaluatorId;
        }

        public String getMainBody() {
            return mainBody;
        }

        public String getEvaluatorId() {
            return evaluatorId;
        }
    }
}
