/*
 * Declares the tracking side of an evaluation: the per-object and per-evaluator records that
 * follow a task through creation, real-name and anonymous adjustment, and deletion, and the
 * recalculation of overall results for evaluation objects and evaluators. Progress queries are
 * keyed by evaluation task id. They return display strings by head count or by organization, a
 * Boolean completion flag, and integer counts of evaluators and objects still to fill. Some
 * lookups return values joined with "$": getIncompleteEvaluator keys by sub-evaluator id and
 * number and lists object, content and owning evaluation system, so callers split on that
 * separator.
 */
package kd.hrmp.bes.business.domain.evalsubtask;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hrmp.bes.business.domain.anonadjust.AnonEntryRow;
import kd.hrmp.bes.business.domain.evalsubtask.strategy.EvalTaskDependOnDbData;

/**
 * <h1>评估细节过程跟踪接口</h1>
 *
 */
public interface ITrackDomainService {


    /**
     * 创建跟踪评估对象
     * @param evalObjs 评估对象
     */
    void createTrackEvalObj(List<DynamicObject> evalObjs, EvalTaskDependOnDbData evalTaskDependOnDbData);


    /**
     * 调整跟踪评估对象
     * @param evalObjs 评估对象
     * @param evalTaskDependOnDbData 评估任务依赖
     */
    void adjustTrackEvalObj(List<DynamicObject> evalObjs, EvalTaskDependOnDbData evalTaskDependOnDbData);


    /**
     * 调整匿名评估对象
     * @param evalObj 评估对象
     * @param evalObjWidthoutEvaluateAdjustList 无评估人的评估对象
     */
    void adjustTrackObjAnon(DynamicObject evalObj, Map<String,AnonEntryRow> evalObjWidthoutEvaluateAdjustList);


    /**
     * 删除跟踪评估对象
     * @param evalObjs 评估对象
     */
    void deleteTrackEvalObj( List<DynamicObject> evalObjs);


    /**
     * 查询评估任务进度 按照人数
     * @param evalTaskIds 评估任务id集合
     * @return 评估任务id:评估进度(人数)
     */
    Map<Long,String> queryEvalProgressPer(List<Long> evalTaskIds);


    /**
     * 查询评估任务进度 按照机构
     * @param evalTaskIds 评估任务id集合
     * @return 评估任务id:评估进度(机构)
     */
    Map<Long,String> queryEvalProgressOrg(List<Long> evalTaskIds);


    /**
     * 查询评估任务的进度情况
     * @param evalTaskIds 评估任务id
     * @return 评估任务id:是否完成
     */
    Map<Long,Boolean> checkEvalProgress(List<Long> evalTaskIds);


    /**
     * 统计需要填写评估子任务的评估人数
     * @param evalTaskIds 评估任务id
     * @return 评估任务id:评估人数
     */
    Map<Long,Integer> getEvalEvaluatorNum(List<Long> evalTaskIds);

    /**
     * 统计需要填写评估子任务的评估对象数量
     * @param evalTaskIds 评估任务id
     * @return 评估任务id:评估对象数量
     */
    Map<Long,Integer> getEvalEvalObjNum(List<Long> evalTaskIds);


    /**
     * 更新跟踪进度
     * @param evalSubTasks 评估子任务
     */
    void updateTrackProgress(List<DynamicObject> evalSubTasks);


    /**
     * 完成评估子任务
     * @param evalSubTaskMap 评估子任务map
     */
    void completeEvalSubTask(Map<Boolean, List<DynamicObject>> evalSubTaskMap);


    /**
     * 计算评估对象总计算结果
     * @param evalObjs 评估对象
     */
    void calcEvalObjResult(List<DynamicObject> evalObjs);


    /**
     * 计算评估人总计算结果
     * @param evaluators 评估人集合
     */
    void calcEvaluatorResult(List<DynamicObject> evaluators);


    /**
     * 生成实名单个评估人
     * @param evalObjs 评估对象集合
     * @param evalObj 评估对象
     * @param evalTaskDependOnDbData 任务所依赖的数据库数据
     */
    DynamicObject generatorRealOneEvaluator(List<DynamicObject> evalObjs, DynamicObject evalObj, EvalTaskDependOnDbData evalTaskDependOnDbData, DynamicObject evalEntry);


    /**
     *  生成匿名单个评估人
     * @param evalObjs 评估对象集合
     * @param evalObj 评估对象
     * @param anonNumber 匿名评估人编号
     */
    DynamicObject generatorAnonOneEvaluator(List<DynamicObject> evalObjs, DynamicObject evalObj, String anonNumber, DynamicObject evalEntry);


    /**
     *  获取评估对象进度
     * @param evalTaskIds 评估任务id
     * @return 评估任务Id : 评估对象集合(有进度结构)
     */
    Map<Long,List<DynamicObject>> getEvalObjPerByEvalTaskId(List<Long> evalTaskIds);


    /**
     * 获取评估人进度
     * @param evalTaskIds 评估任务id
     * @return 评估任务Id : 评估人集合(有进度结构)
     */
    Map<Long,List<DynamicObject>> getEvaluatorPerByEvalTaskId(List<Long> evalTaskIds);


    /**
     * 获取没有完成的评估人
     * @param evalTaskIds 评估任务id
     * @return 评估任务id:未完成的评估人相关(评估人,评估对象,评估内容,归属评估体系)
     * key Id+$+number 子评估人ID+$+子评估人编号
     * value 评估对象Id+$+评估对象名称+$+评估内容Id+$+评估内容名称+$+归属评估体系
     */
    Map<Long,List<String>> getIncompleteEvaluator(List<Long> evalTaskIds);


    /**
     * 匿名单个评估人更新ip
     * @param evalSubTask  评估子任务
     */
    void updateIPInfoByEvalSubTask(DynamicObject evalSubTask);


    /**
     * 通过评估任务 内容ID 评估体系id 获取评估任务进度
     * @param evalTaskIds 评估任务id
     * @param evalTaskObjs 评估任务Id : 评估对象Id
     * @param evalTaskId  归属评估体系ID
     * @return (评估人,评估对象,评估内容,评估任务id+评估对象Id+评估内容id)
     *         key 评估任务Id+$+评估对象Id+$+评估内容id
     *         value (评估人,评估对象,评估内容)
     */
    Map<Long,List<DynamicObject>> queryEvalProgressByEvalTask(Map<Long,List<Long>> evalTaskIds, DynamicObjectCollection evalTaskObjs,long evalTaskId);


    /**
     * 通过评估任务查找相关评估人
     * @param evalTaskId  评估任务id
     */
    List<DynamicObject> queryEvaluatorByEvalTask(long evalTaskId);


    /**
     * Takes an evaluation task id together with a content id and returns evaluator records as a
     * list, the per-content counterpart of queryEvaluatorByEvalTask. Which records match is
     * decided by the implementation.
     */
    List<DynamicObject> queryEvaluatorByEvalTaskAndContent(long evalTaskId, long contentId);

    /**
     * 通过评估任务查找相关评估人
     * @param evalTaskId 评估任务id
     * @param number 匿名人员编号
     */
    List<DynamicObject> queryEvaluatorByNumber(long evalTaskId, Collection<String> number);
}
