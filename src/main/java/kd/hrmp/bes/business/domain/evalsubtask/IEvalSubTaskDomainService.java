/*
 * Declares the domain operations on evaluation subtasks. Subtasks are built and adjusted from
 * evaluation task objects together with the database data gathered in EvalTaskDependOnDbData, or
 * adjusted for anonymity through a map from string keys to AnonEntryRow. They can be removed by
 * task id or from a map of subtasks grouped by Long keys. Progress is reported as an integer pair
 * per task id, and completion takes subtasks split under a Boolean key. Further operations fill in
 * values when a real-name or anonymous subtask has no evaluator, look subtasks up by IP and
 * anonymous evaluator ids, record IP information, and save arrays of subtasks.
 */
package kd.hrmp.bes.business.domain.evalsubtask;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.bes.business.domain.anonadjust.AnonEntryRow;
import kd.hrmp.bes.business.domain.evalsubtask.strategy.EvalTaskDependOnDbData;

import org.apache.commons.lang3.tuple.Pair;

/**
 * <h1>评估子任务领域服务接口类</h1>
 *
 */
public interface IEvalSubTaskDomainService {


    /**
     * 创建评估子任务
     * @param evalTaskObjs
     * @param evalTaskDependOnDbData
     */
    void createEvalSubTaskByEvalTaskObj(List<DynamicObject> evalTaskObjs, EvalTaskDependOnDbData evalTaskDependOnDbData);


    /**
     * 调整评估子任务
     * @param evalTaskObjs
     * @param evalTaskDependOnDbData
     */
    void adjustEvalSubTaskByEvalTaskObj(List<DynamicObject> evalTaskObjs, EvalTaskDependOnDbData evalTaskDependOnDbData);


    /**
     * 调整评估子任务 ->考虑匿名要求
     * @param evalTaskObj
     * @param adjustEvaluatorRowMap
     */
    void adjustEvalSubTaskByEvalTaskObjAnon(DynamicObject evalTaskObj,Map<String, AnonEntryRow> adjustEvaluatorRowMap);


    /**
     * 根据评估任务删除评估子任务
     * @param evalContentIds
     */
    void deleteEvalSubTaskByEvalTaskId(List<Long> evalContentIds);


    /**
     * 通过评估任务获取评估子任务总进度
     * @param evalTaskIds
     */
    Map<Long, Pair<Integer, Integer>> getEvalTotalProgressByEvalTask(List<Long> evalTaskIds);


    /**
     * 完成评估子任务
     * @param evalSubTaskMap
     */
    void completeEvalSubTask(Map<Boolean, List<DynamicObject>> evalSubTaskMap);


    /**
     * 无评估人的时候需要补充的字段的值 -实名
     * @param evalSubTaskList
     * @param evalTaskObj
     * @param evalTaskDependOnDbData
     */
    void noEvaluatorRealSupplementaryValue(List<DynamicObject> evalSubTaskList, DynamicObject evalTaskObj, EvalTaskDependOnDbData evalTaskDependOnDbData);


    /**
     * 无评估人的时候需要补充的字段的值 -匿名
     * @param evalSubTaskList
     * @param anonNumber
     */
    void noEvaluatorAnonSupplementaryValue(List<DynamicObject> evalSubTaskList, String anonNumber);


    /**
     * 根据ip 和 匿名评估人id查询评估子任务
     * @param ip
     * @param contentIds
     */
    DynamicObject[] queryEvalSubTaskByIpAndAnonNum(String ip, Set<Long> contentIds);


    /**
     * 保存评估子任务
     * @param evalSubTasks
     */
    void save(DynamicObject[] evalSubTasks);


    /**
     * 设置iP信息
     * @param evalSubTask
     */
    void setIPInfo(DynamicObject evalSubTask);


    /**
     * 根据评估子任务Map删除评估子任务
     * @param evalSubTaskMap
     */
    int deleteEvalSubTaskByEvalSubTaskMap(Map<Long, List<DynamicObject>> evalSubTaskMap);


    /**
     * Returns the subtasks of one evaluation task as an array. It takes a primitive task id plus a
     * list of Long ids named evalContentIdList; how that list narrows the result is decided by the
     * implementation.
     */
    DynamicObject[] queryEvalSubTaskByTaskId(long evalTaskId,List<Long> evalContentIdList);


}
