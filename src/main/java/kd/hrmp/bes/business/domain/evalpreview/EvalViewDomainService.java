/*
 * Declares the domain-service contract for previewing evaluation data. It covers reading an
 * evaluation task and its contents, the evaluator type, indicator groups and options, sub-task
 * statuses and saved totals, and writing sub-task results back. The methods connect through their
 * parameter and return types. The DynamicObject from getEvalTaskWithAllContent is the kind of
 * argument getContentByTask accepts, and its content list is what getContentById searches. The
 * EvaluatorTypeEnum from getEvaluatorTypeEnumByTask is the input getEvalSubTaskFieldByEnum takes,
 * and that method returns a String, the same type the status and result methods take as entryKey.
 * No state is declared here, so any shared state or required call order comes from
 * implementations.
 */
package kd.hrmp.bes.business.domain.evalpreview;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.bes.common.dto.LoginParamDTO;
import kd.hrmp.bes.common.dto.ResultObjectDTO;
import kd.hrmp.bes.common.enums.EvaluatorTypeEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 评价数据预览领域服务接口
 */
public interface EvalViewDomainService {

    /**
     * 根据主键ID查询
     *
     * @param taskId       主键ID
     */
    public DynamicObject getEvalTaskById(Long taskId,Long responsibled);

    /**
     * 根据评估内容id和评估任务id获取评估内容对象
     *
     * @param taskId    评估任务id
     * @param contentId 评估内容id
     * @return 评估内容对象
     */
    public DynamicObject getEvalContentById(Long taskId, Long contentId);

    /**
     * 获取评估任务的评估者类型
     *
     * @param taskId 评估任务id
     * @return 评估者类型
     */
    public EvaluatorTypeEnum getEvaluatorTypeEnumByTask(Long taskId);

    /**
     * 根据评估任务id获取评估任务和评估内容的所有数据
     *
     * @param taskId 评估任务id
     * @return 评估任务和评估内容的所有数据
     */
    public DynamicObject getEvalTaskWithAllContent(Long taskId);

    /**
     * 根据评估任务和评估内容id获取评估内容对象列表
     *
     * @param evalTask   评估任务
     * @param contentIds 评估内容id
     * @return 评估内容对象列表
     */
    public List<DynamicObject> getContentByTask(DynamicObject evalTask, List<Long> contentIds);

    /**
     * 获取评估任务的评估内容
     *
     * @param contentList 评估内容列表
     * @param contentId   评估内容id
     */
    public DynamicObject getContentById(List<DynamicObject> contentList, Long contentId);

    /**
     * 根据评估内容获取数据
     *
     * @param content     评估内容
     */
    public Map<Boolean, List<String>> getEvalDiscByContent(DynamicObject content);

    /**
     * 根据评估内容获取分页后的评估项目和对应的评估项集合
     *
     * @param content     评估内容
     * @return 分页后的评估项目和对应的评估项集合
     */
    public List<Pair<String, List<DynamicObject>>> getEvalIndGroupByContent(DynamicObject content);

    /**
     * 获取评估内容关联的评估项目和相应的评估项列表
     *
     * @param content     评估内容
     * @return 评估项目和对应的评估项列表
     */
    public Map<Long, List<DynamicObject>> getEvalIndOptionByContent(DynamicObject content);

    /**
     * 获取评估者类型对应的不同评估子任务字段
     *
     * @param evaluatorType 评估者类型
     * @param entryKey      主字段分录
     * @return 评估子任务的字段
     */
    public String getEvalSubTaskFieldByEnum(EvaluatorTypeEnum evaluatorType, String entryKey,boolean... isRank);

    /**
     * 获取特定字段下的状态
     *
     * @param taskId    评估任务的id
     * @param objId     被评估的id
     * @param entryKey  主字段分录
     * @param fieldKeys 待获取的字段
     */
    public Map<Long, String> getEvalSubStatusWithObjEntry(Long taskId, Long objId, String entryKey, Object... fieldKeys);

    /**
     * 获取特定状态下的评估内容
     *
     * @param taskId    评估任务的id
     * @param objId     被评估的id列表
     * @param entryKey  主字段分录
     * @param fieldKeys 待获取的字段
     */
    public Map<Long, String> getEvalStatusWithContent(Long taskId, List<Long> objId, String entryKey,LoginParamDTO loginParam, Object... fieldKeys);

    /**
     * 根据评估者id
     * 获取对应的评估内容
     *
     * @param evaluatorId 评估者的id
     * @param filters     选填参数，用以修饰条件
     * @return 查询得到的评估内容列表
     */
    public List<Long> getAllEvalContByEvaluator(Long evaluatorId, Object... filters);

    /**
     * 获取相应评估子任务的评估结果分录
     *
     * @param taskId    评估任务的id
     * @param subTaskId 评估子任务的id
     * @return 结果对象分录
     */
    public Map<Long, ResultObjectDTO> getEvalSubResultEntry(Long taskId, Long subTaskId, String entryKey, String fieldKey, long no1, Object... no2);

    /**
     * Batch counterpart of getEvalSubResultEntry. Instead of one subTaskId plus a single fieldKey
     * and numeric arguments, it takes a list of sub-task objects and a varargs fieldKeys, which
     * may be passed empty. Results come back nested three Long keys deep with a ResultObjectDTO at
     * the innermost level. The signature does not say which id each level holds, so callers must
     * follow the implementation for the key order.
     */
    Map<Long, Map<Long, Map<Long, ResultObjectDTO>>> getEvalSubResultEntryBySubTask(Long taskId, List<DynamicObject> subTaskArr, String entryKey, Object... fieldKeys);


    /**
     * 根据被评估对象id，
     * 获取相应的所有保存的总分
     *
     * @param objId    被评估对象的id
     * @param contents 需要的评估内容
     * @return 所有保存的总分
     */
    public Map<Long, String> getAllPerTotal(Long taskId, Long objId, String contents, int contIndex, Object... filters);

    /**
     * 根据分录获取相应的对象
     */
    public List<DynamicObject> getEvalObjByEntryId(DynamicObject item, Map<Long, String> custTitleMap);

    /**
     * 根据评估任务，返回所有评估者及其所有被评估对象
     *
     * @param subTask 评估任务
     * @return 所有评估者及其所有被评估对象
     */
    public List<Pair<DynamicObject, List<DynamicObject>>> getAllEvalObjByEvalTask(DynamicObject subTask);

    /**
     * 根据分录，更新评估子任务的评估结果
     *
     * @param taskId             评估任务id
     * @param subTaskId          评估子任务id
     * @param param              主分录
     * @param objId              评估对象id
     * @param entrykeyResultsMap 评估内容与结果的集合
     * @param filters            过滤参数
     */
    public void updateEvalObjByEntry(Long taskId, Long subTaskId, String param, Long objId, Map<Long, List<ResultObjectDTO>> entrykeyResultsMap, Object... filters);

    /**
     * Batch write counterpart of updateEvalObjByEntry. That method returns void and handles one
     * objId, while this one takes results for many entries at once and returns a list of
     * DynamicObject. entryConIdResultMap nests lists of ResultObjectDTO two Long keys deep, and
     * subTaskEntryStatus maps two Long levels to status strings. The task and sub-task objects are
     * passed in directly rather than looked up by id. isCommit is a boxed Boolean, so a null
     * argument compiles, and how it is handled depends on the implementation.
     */
    List<DynamicObject> mulUpdateSubTaskResultEntry(String entryKey, String proStatus, LoginParamDTO loginParam,
                                                        Map<Long, Map<Long, List<ResultObjectDTO>>> entryConIdResultMap,
                                                        Map<Long, Map<Long, String>> subTaskEntryStatus,
                                                        DynamicObject evalTaskObj, DynamicObject subtaskdy, Boolean isCommit);
}
