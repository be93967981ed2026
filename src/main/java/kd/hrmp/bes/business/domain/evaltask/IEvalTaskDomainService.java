/*
 * Declares the domain operations on evaluation tasks. These cover creation from an archived
 * template or by hand, and the lifecycle of start, suspend, complete, terminate and delete. They
 * also cover subtask generation, evaluation-relation adjustment, answer recording, and queries for
 * results, evaluators and settings. Many operations appear twice: once keyed by task ids, and
 * once, under page-prefixed names, taking already loaded DynamicObject tasks. The interface itself
 * fixes no call order and holds no state.
 */
package kd.hrmp.bes.business.domain.evaltask;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.hrmp.bes.business.domain.anonadjust.AnonEntryRow;
import kd.hrmp.bes.business.domain.evaltask.dto.EvalObjectResultDto;
import kd.hrmp.bes.common.dto.evalrel.AdjustEvalRelationDto;
import kd.hrmp.bes.common.dto.evalrel.DeleteEvalRelationDto;
import kd.hrmp.bes.common.enums.EvaluatorTypeEnum;

/**
 * 评估任务领域服务类
 *
 */
public interface IEvalTaskDomainService {

    /**
     * 根据归档的评估模板(bes_evaltpl_snapshot),生成评估任务(bes_evaltask)
     */
    DynamicObject createEvalTaskByTpl(Long historyId);

    /**
     * 手工创建评估任务:实名
     */
    Map<String,Object> createEvalTaskPerRealName(Map<String, Object> createTaskParam);

    /**
     * Anonymous counterpart of manual real-name creation; parameters and result are loose maps
     * whose keys this interface does not fix.
     */
    Map<String,Object> createEvalTaskPerAnonymous(Map<String, Object> createTaskParam);

    void deleteTplEvalTaskByTplId(Long tplId);

    /**
     * 根据id批量查询
     */
    Map<Long, String> queryByIds(List<Long> ids);

    /**
     * Id-based lifecycle methods; the page-prefixed methods below take loaded task objects
     * instead.
     */
    void startUpEvalTask(List<Long> taskIds);

    void suspendEvalTask(List<Long> taskIds);

    void completedEvalTask(List<Long> taskIds);

    void deleteEvalTaskById(List<Long> taskIds);

    /**
     * Unlike the void lifecycle methods, termination and completion by op report their outcome as
     * an OperationResult. Termination takes a map from task id to an untyped value.
     */
    OperationResult terminateEvalTask(Map<Long, Object> taskParam);

    OperationResult completedEvalTaskByOp(List<Long> taskIds);

    /**
     * 根据任务id更新结束日期
     * @param endDates key：taskId  value：endDate
     */
    OperationResult adjustTaskEndDate(Map<Long, Date> endDates);

    void pageStartUpEvalTask(DynamicObject evalTask);

    void pageStartUpEvalTaskBatch(DynamicObject[] taskObjs);

    /**
     * Takes loaded task objects, like the page-prefixed lifecycle methods around it.
     */
    void generateEvalSubTaskAndTrackObj(DynamicObject[] taskObjs);

    void pageSuspendEvalTask(DynamicObject[] taskObjs);

    void pageCompletedEvalTask(DynamicObject[] taskObjs, boolean needGetLastestStatus);

    DynamicObject[] queryTaskDynamicObjByBodyIds(List<Long> bodyIds);

    //根据元数据id查询任务结果
    DynamicObject[] queryTaskDynamicObjByBodyId(Long bodyId);

    /**
     * Two overloads: one narrows by task and content id, the other by content id alone.
     */
    DynamicObject getEvalTaskOriginByContentId(Long taskId, Long contentId);

    DynamicObject getEvalTaskOriginByContentId(Long contentId);

    /**
     * 任务来源是否是手工创建
     */
    EvaluatorTypeEnum getEvaluatorTypeEnumByTask(Long taskId);
    /**
     * Overloads resolve the evaluator type from a task id, a task and content id pair, or an
     * already loaded content object.
     */
    EvaluatorTypeEnum getEvaluatorTypeEnumByTask(Long taskId, Long contentId);
    EvaluatorTypeEnum getEvaluatorTypeEnumByContentObj(DynamicObject contentObj);

    /**
     * 获取免登录参数设置
     */
    String getNoLoginSettingParam(Long taskId, Long contentId);
    /**
     * Overload taking the loaded task object instead of task and content ids.
     */
    String getNoLoginSettingParam(DynamicObject taskObj);


    /**
     * 刷新任务结果(若指定的任务结果日期完成时间已过，则立即刷新，否则不做处理)
     * @param taskIds 待刷新的任务id
     */
    void refreshEvalResult(List<Long> taskIds);

    //手工任务接口提交数据
    void noSpecificEvaluatorSubmit(Map<Long,List<DynamicObject>> answerList, String uuid);

    /**
     * 填写答案并且提交接口
     * 入参示例：
     * key：评估任务子任务id
     * List<DynamicObject>示例里面的值参考：
     * evalSubTaskId、questionId、optionId、qNo、score
     * 具体的和：bes_evalanswer 表中的结构一样
     */
    void recordAnswerData(Map<Long,List<DynamicObject>> answersMap);

    void adjustingEvaluationRelationships(long newContentId);

    /**
     * Anonymous adjustment takes the same evaluator row map that GeneratorFactory's adjustment
     * overload uses. The next overload also passes a subtask object.
     */
    void adjustingEvaluationRelAnon(long newContentId, Map<String, AnonEntryRow> adjustEvaluatorRowMap);

    void adjustingEvaluationRelAnon(long newContentId, Map<String, AnonEntryRow> adjustEvaluatorRowMap, DynamicObject subEvalTaskObj);

    /**
     * Returns a list of ids, whereas scheduleComplete returns nothing.
     */
    List<Long> scheduleStartUp();

    void scheduleComplete();

    /**
     * Batch relation adjustment; each result is keyed by a Long and holds an untyped detail map.
     */
    Map<Long, Map<String, Object>> adjustEvalRelation(List<AdjustEvalRelationDto> adjustDtos);



    /**
     * Results are keyed by the request DTO itself, so that DTO's equals and hashCode decide
     * whether two requests share one message.
     */
    Map<DeleteEvalRelationDto, String> deleteEvalRelVerify(List<DeleteEvalRelationDto> deleteDtos);


    /**
     * 找到指定评估任务，未完成评估的评估人名称
     * @param taskIds 所指定的评估任务id
     * @key taskId  @value 评估人名称
     */
    Map<Long, List<String>> getIncompleteEvaluator(List<Long> taskIds);

    /**
     * save and queryById work on single task DynamicObjects.
     */
    void save(DynamicObject dynamicObject);

    DynamicObject queryById(Long curTaskId);

    //略过权限查看任务
    List<DynamicObject> queryAuthTaskAndContentInfo();
    //手工评估招募--部门班子评估结果
    List<EvalObjectResultDto> queryTaslContentEvalResult(Long taskId, List<Long> contents);

    /**
     * 找到评估任务的评估主体
     * @param taskId 任务id
     * */
    Map<String, Object> getEvalBodys(Long taskId);
    /**
     * 根据评估主体， 找到主体下所有评估人
     * @param taskId 任务id
     * */
    Map<String, Object>  getEvaluatorsByEvalBodys(Long taskId, Map<Long, Set<Long>> map);

}
