/*
 * Builds evaluation subtasks for a real-name task whose evaluated object is a person: it hands the
 * PersonSubTaskHelper this generator plus the inherited per-object routine.
 */
package kd.hrmp.bes.business.domain.evalsubtask.strategy;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 实名 人员评估 - 评估子任务构造策略
 */
public class RealPersonSubTaskGenerator extends AbstractRealEvalSubTaskGenerator {

    PersonSubTaskHelper personSubTaskHelper;

    public RealPersonSubTaskGenerator(DynamicObject evalTaskObj, DynamicObject content, EvalTaskDependOnDbData dbData) {
        super(evalTaskObj, content, dbData);
        this.personSubTaskHelper = new PersonSubTaskHelper(content);
    }

    @Override
    public List<DynamicObject> generateSubTask() {
        return personSubTaskHelper.getPersonSubTaskList(this, this::getCurEvalObjEvalSubTaskList);
    }
}
