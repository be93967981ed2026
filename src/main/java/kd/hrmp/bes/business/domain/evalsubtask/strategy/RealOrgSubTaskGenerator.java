/*
 * Builds evaluation subtasks for a real-name task whose evaluated object is an organisation: it
 * hands the OrgSubTaskHelper this generator plus the inherited per-object routine.
 */
package kd.hrmp.bes.business.domain.evalsubtask.strategy;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 实名 组织评估 - 评估子任务构造策略
 */
public class RealOrgSubTaskGenerator extends AbstractRealEvalSubTaskGenerator {

    OrgSubTaskHelper orgSubTaskHelper;

    public RealOrgSubTaskGenerator(DynamicObject evalTaskObj, DynamicObject content, EvalTaskDependOnDbData dbData) {
        super(evalTaskObj, content, dbData);
        this.orgSubTaskHelper = new OrgSubTaskHelper(content);
    }

    @Override
    public List<DynamicObject> generateSubTask() {
        return orgSubTaskHelper.getOrgSubTaskList(this, this::getCurEvalObjEvalSubTaskList);
    }
}
