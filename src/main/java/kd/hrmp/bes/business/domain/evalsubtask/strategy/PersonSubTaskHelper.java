/*
 * Walks the evaluated persons of one content (objinfopersubentry). For each person it sets the
 * generator's current object (entry id, name, data source and the consumer that writes
 * objinfoperentryid on each subtask) and calls the per-object routine with the running number,
 * which starts at 1 for the content. All subtasks come back in one list.
 */
package kd.hrmp.bes.business.domain.evalsubtask.strategy;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 人员评估对象 子任务生成
 */
public class PersonSubTaskHelper {

    private final DynamicObject content;

    public PersonSubTaskHelper(DynamicObject content) {
        this.content = content;
    }

    /**
     * 获取全部评估对象的评估子任务
     *
     * @param generator 评估子任务构造策略
     * @param perObject 单个评估对象的子任务生成（子任务收集，序列号）-> 下一个序列号
     * @return 评估子任务
     */
    public List<DynamicObject> getPersonSubTaskList(AbstractEvalSubTaskGenerator generator,
                                                    BiFunction<List<DynamicObject>, Integer, Integer> perObject) {
        return getSubTaskList(content.getDynamicObjectCollection("objinfopersubentry"), "pername", "objinfoperentryid", generator, perObject);
    }

    static List<DynamicObject> getSubTaskList(List<DynamicObject> evalObjColl, String nameKey, String evalObjEntryKey,
                                              AbstractEvalSubTaskGenerator generator,
                                              BiFunction<List<DynamicObject>, Integer, Integer> perObject) {
        List<DynamicObject> subTaskList = new ArrayList<>();
        int contentTaskNum = 1;
        for (DynamicObject evalObj : evalObjColl) {
            long evalObjEntryId = evalObj.getLong("id");
            generator.setEvalObjEntryId(evalObjEntryId);
            generator.setEvalObjName(evalObj.getString(nameKey));
            generator.setPreDataSource(evalObj.getString("perdatasource"));
            generator.setEvalSubTaskConsumer(subTask -> subTask.set(evalObjEntryKey, evalObjEntryId));
            contentTaskNum = perObject.apply(subTaskList, contentTaskNum);
        }
        return subTaskList;
    }
}
