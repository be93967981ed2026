/*
 * Builds real-name evaluation subtasks for the current evaluated object. Each real-evaluator row
 * whose evaledobj equals the object's entry id yields one subtask per internal evaluator, then one
 * per listed external evaluator found in the content's outsider rows. All of them take consecutive
 * numbers from contentTaskNum and the row's weight, and the next free number is returned. Internal
 * subtasks are tagged evaluatorsource 1 and linked to a person and, when known, a user. External
 * ones are tagged 2 and carry the outsider's evalorouttel value and entry id.
 */
package kd.hrmp.bes.business.domain.evalsubtask.strategy;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 实名评估主体子任务生成
 * </p>
 */
public abstract class  AbstractRealEvalSubTaskGenerator extends AbstractEvalSubTaskGenerator {
    private final DynamicObjectCollection evalRealColl;
    /**
     * Outsider rows keyed by id; Collectors.toMap throws IllegalStateException if two rows share
     * an id.
     */
    private final Map<Long, DynamicObject> realOutsiderMap;

    /**
     * 构造方法
     *
     * @param evalTaskObj     任务方案
     * @param content         任务方案中内容
     * @param dbData          从数据库取数
     */
    public AbstractRealEvalSubTaskGenerator(DynamicObject evalTaskObj, DynamicObject content, EvalTaskDependOnDbData dbData) {
        super(evalTaskObj, content, dbData);
        this.evalRealColl = content.getDynamicObjectCollection("evaluatorrealsubentry");
        this.realOutsiderMap = content.getDynamicObjectCollection("realoutsidersubentry").stream()
                .collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity()));
    }

    /**
     * 获取该评估对象评估子任务 列表
     *
     * @param subTaskList    评估子任务 收集
     * @param contentTaskNum 评估任务 序列号
     * @return 评估任务 序列号
     */
    public int getCurEvalObjEvalSubTaskList(List<DynamicObject> subTaskList, int contentTaskNum) {
        // The weight is taken for every row before the match check, with zero meaning 100.
        for (DynamicObject evalRealEntryObj : evalRealColl) {
            long evalObjIdCur = evalRealEntryObj.getLong("evaledobj");
            long evalRealEntryId = evalRealEntryObj.getLong("id");
            BigDecimal evalBodyWeightReal = getBodyWeightReal(evalRealEntryObj);

            // The comparison unboxes the Long, so evalObjEntryId must be set before this runs;
            // rows for other objects are skipped.
            if (getEvalObjEntryId() == evalObjIdCur) {
                // 内部评价者处理
                DynamicObjectCollection inEvaluatorColl = evalRealEntryObj.getDynamicObjectCollection("inevaluator");
                for (DynamicObject inEvaluator : inEvaluatorColl) {
                    String subTaskName = getEvalObjName() + " -> " + inEvaluator.getDynamicObject("fbasedataid.person").get("name");
                    DynamicObject oneEvalSubTask = evalSubTaskEntityService.generateEmptyDynamicObject();
                    oneEvalSubTask.set("evalbodyweight", evalBodyWeightReal);
                    subTaskEntryByIndicator(indicatorColl, oneEvalSubTask);

                    setEvalSubTaskCommonProp(contentTaskNum, subTaskName, oneEvalSubTask);
                    String specificEvaluator = getContent().getString("specificevaluator");
                    String type;
                    // specificevaluator 10 gives data source 10, and anything else gives 12.
                    // External evaluators get 11 or 12, so 12 alone does not tell internal from
                    // external; evaluatorsource does.
                    if ("10".equals(specificEvaluator)) {
                        type = "10";
                    } else {
                        type = "12";
                    }

                    oneEvalSubTask.set("evaldatasource", type);
                    oneEvalSubTask.set("evaluatorsource", "1");
                    oneEvalSubTask.set("evaluatorrealentryid", evalRealEntryId);
                    oneEvalSubTask.set("evalinternalper", inEvaluator.getDynamicObject("fbasedataid"));
                    // The employee-to-user map from dbData fills the user field. An empty map
                    // leaves user unset, and an employee missing from the map sets it to null.
                    Map<Long, Long> employeeUserIdMap = getDbData().getEmployeeUserIdMap();
                    if (!CollectionUtils.isEmpty(employeeUserIdMap)) {
                        Long userId = employeeUserIdMap.get(inEvaluator.getLong("fbasedataid_id"));
                        oneEvalSubTask.set("user", userId);
                    }
                    subTaskList.add(oneEvalSubTask);
                    contentTaskNum++;
                }

                // 外部评价者处理
                String outEvaluator = evalRealEntryObj.getString("outevaluator_tag");
                // 外部评价者tag 多类型值 以逗号分割 仅保留有效数据 去异常值0
                List<String> outEvaluatorList = Arrays.stream(outEvaluator.split(",")).
                        filter(StringUtils::isNotBlank).filter(id -> !"0".equals(id))
                        .collect(Collectors.toList());
                // E.g. an outevaluator_tag of "12,,0,34" gives ids 12 and 34, each looked up in
                // realOutsiderMap.
                for (String outEvaluatorEntryId : outEvaluatorList) {
                    // A non-numeric id throws NumberFormatException.
                    long outsiderId = Long.parseLong(outEvaluatorEntryId);
                    DynamicObject outsiderObj = realOutsiderMap.get(outsiderId);
                    if (HRObjectUtils.isEmpty(outsiderObj)) {
                        // 外部评价者不存在时跳过
                        continue;
                    }
                    String subTaskName = getEvalObjName() + " -> " + outsiderObj.getString("evaloroutname");
                    DynamicObject oneEvalSubTask = evalSubTaskEntityService.generateEmptyDynamicObject();
                    oneEvalSubTask.set("evalbodyweight", evalBodyWeightReal);
                    oneEvalSubTask.set("evalorouttel", outsiderObj.get("evalorouttel"));
                    subTaskEntryByIndicator(indicatorColl, oneEvalSubTask);
                    setEvalSubTaskCommonProp(contentTaskNum, subTaskName, oneEvalSubTask);
                    String type = getEvalSourceType();
                    oneEvalSubTask.set("evaldatasource", type);
                    oneEvalSubTask.set("evaluatorsource", "2");
                    oneEvalSubTask.set("evaluatorrealentryid", evalRealEntryId);
                    // The id is stored as the string taken from the tag.
                    oneEvalSubTask.set("evaloutsiderentryid", outEvaluatorEntryId);
                    subTaskList.add(oneEvalSubTask);
                    contentTaskNum++;
                }
            }
        }
        // Next free number, so the caller continues numbering for the next object.
        return contentTaskNum;
    }

    /**
     * 获取实名权重 为 0 时取 100
     * @param evalRealEntryObj
     * @return
     */
    private BigDecimal getBodyWeightReal(DynamicObject evalRealEntryObj) {
        BigDecimal weight = evalRealEntryObj.getBigDecimal("evalbodyweightreal");
        // compareTo ignores scale, so 0.00 also becomes 100; the result is shared by every subtask
        // of the row.
        if (weight.compareTo(BigDecimal.ZERO) == 0) {
            weight = new BigDecimal(100);
        }
        return weight;
    }

    /**
     * 获取评估任务 数据来源 评价者类型
     * @return
     */
    private String getEvalSourceType() {
        String specificEvaluator = getContent().getString("specificevaluator");
        String type;
        if ("10".equals(specificEvaluator))
            type = "11";
        else
            type = "12";
        return type;
    }
}
