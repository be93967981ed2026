/*
 * Walks the evaluated organisations of one content (objinfoorgsubentry) the way
 * PersonSubTaskHelper walks persons; the consumer writes objinfoorgentryid on each subtask.
 */
package kd.hrmp.bes.business.domain.evalsubtask.strategy;

import java.util.List;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 组织评估对象 子任务生成
 */
public class OrgSubTaskHelper {

    private final DynamicObject content;

    public OrgSubTaskHelper(DynamicObject content) {
        this.content = content;
    }

    /**
     * 获取全部评估对象的评估子任务
     *
     * @param generator 评估子任务构造策略
     * @param perObject 单个评估对象的子任务生成（子任务收集，序列号）-> 下一个序列号
     * @return 评估子任务
     */
    public List<DynamicObject> getOrgSubTaskList(AbstractEvalSubTaskGenerator generator,
                                                 BiFunction<List<DynamicObject>, Integer, Integer> perObject) {
        return PersonSubTaskHelper.getSubTaskList(content.getDynamicObjectCollection("objinfoorgsubentry"), "orgname", "objinfoorgentryid", generator, perObject);
    }
}
