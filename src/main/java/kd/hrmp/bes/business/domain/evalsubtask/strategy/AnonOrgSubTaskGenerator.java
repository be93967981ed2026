/*
 * Anonymous organisation-evaluation generator: both entry points hand this generator and one of
 * the inherited per-object routines to OrgSubTaskHelper and return its list unchanged.
 */
package kd.hrmp.bes.business.domain.evalsubtask.strategy;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.bes.business.domain.anonadjust.AnonEntryRow;

/**
 * 匿名 组织评估 - 评估子任务构造策略
 */
public class AnonOrgSubTaskGenerator extends AbstractAnonSubTaskGenerator {

    /**
     * Built from the same content in both constructors.
     */
    OrgSubTaskHelper orgSubTaskHelper;

    /**
     * 构造方法
     *
     * @param evalTaskObj 评估任务
     * @param content     评估任务内容
     * @param dbData      从数据库取数
     */
    public AnonOrgSubTaskGenerator(DynamicObject evalTaskObj, DynamicObject content, EvalTaskDependOnDbData dbData) {
        super(evalTaskObj, content, dbData);
        this.orgSubTaskHelper = new OrgSubTaskHelper(content);
    }

    /**
     * 构造方 调整专用
     *
     * @param evalTaskObj         评估任务
     * @param content             评估任务内容
     * @param adjustEvaluatorRowMap 调整名单
     */
    public AnonOrgSubTaskGenerator(DynamicObject evalTaskObj, DynamicObject content, Map<String, AnonEntryRow> adjustEvaluatorRowMap) {
        super(evalTaskObj, content, adjustEvaluatorRowMap);
        this.orgSubTaskHelper = new OrgSubTaskHelper(content);
    }

    @Override
    public List<DynamicObject> generateSubTask() {
        // The normal run uses the counter-numbered routine.
        return orgSubTaskHelper.getOrgSubTaskList(this, this::getCurEvalObjEvalSubTaskListNameLess);
    }

    @Override
    public List<DynamicObject> generateAdjustSubTask() {
        // The adjustment run uses the routine numbered from the adjustment list that was passed to
        // the second constructor.
        return orgSubTaskHelper.getOrgSubTaskList(this, this::getCurEvalObjEvalSubTaskListNameLessAdjust);
    }

}
