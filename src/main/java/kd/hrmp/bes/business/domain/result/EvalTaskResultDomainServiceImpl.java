/*
 * Rebuilds the results of one evaluation task as plain maps grouped by task content.
 * getEvalTaskResult loads the task and derives two lookups from its content entries: content id to
 * evaluation type, and content id to the first qualifying summary indicator id. It then loads the
 * tracked evaluation-object records for the task, groups them by task content id, and converts
 * each record into a map of person and score fields. Only content whose evaluation type is "10"
 * also gets the option breakdown of its summary indicator under totaleval. Both service instances
 * are static and shared by every instance of this class.
 */
package kd.hrmp.bes.business.domain.result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.track.TrackEvalObjPerEntityService;
import kd.hrmp.bes.business.domain.evaltask.EvalTaskDomainServiceImpl;

/**
 * 结果反查
 */
public class EvalTaskResultDomainServiceImpl {

    // 评估任务
    private static final EvalTaskDomainServiceImpl evalTaskDomainService = new EvalTaskDomainServiceImpl();

    // 评估对象
    private static final TrackEvalObjPerEntityService TRACK_EVAL_OBJ_PER_ENTITY_SERVICE =
        new TrackEvalObjPerEntityService();

    /**
     * Only content ids with at least one tracked record appear as keys: content that has no
     * records is absent rather than mapped to an empty list, and a task with no records gives an
     * empty map.
     */
    public Map<Long, List<Map<String, Object>>> getEvalTaskResult(Long taskId) {
        //  返回的数据格式：{"任务内容id":[{"pername":"","pernumber":"","totaleval":[]}]}
        //  查询任务、是否有总评指标、是否有评估任务对象、解析评估对象的评估结果、获取评估对象的人员信息
        DynamicObject taskObj = evalTaskDomainService.queryById(taskId);

        // 评估任务id和任务内容id,获取任务内容中的评估类型
        Map<Long, String> contentIdAndType = getContentIdAndIndicatorEvalTypeMap(taskObj);

        // 得到单次评估任务内容的总评指标
        Map<Long, Long> contentIdAndIndicatorId = getContentIdAndIndicatorId(taskObj);

        // 根据任务id,获取跟踪评估对象的任务内容和评估结果的映射集合
        Map<Long, List<DynamicObject>> contentIdAndResultObjs = getContentIdAndResultObjs(taskId);

        // Sized to the number of content groups, since exactly one list is produced per group.
        int contentNum = contentIdAndResultObjs.size();
        HashMap<Long, List<Map<String, Object>>> contentIdAndResultList = new HashMap<>(contentNum);

        for (Map.Entry<Long, List<DynamicObject>> contentIdAndResult : contentIdAndResultObjs.entrySet()) {
            Long contentId = contentIdAndResult.getKey();

            // 重新封装resultMap
            List<DynamicObject> resultList = contentIdAndResult.getValue();
            // Both lookup maps are built from the task, while the grouping comes from the tracked
            // records, so a record's content id may have no entry in either map.
            List<Map<String, Object>> resultMapList = getResultMapList(resultList, contentId, contentIdAndType,
                contentIdAndIndicatorId);

            contentIdAndResultList.put(contentId, resultMapList);
        }
        return contentIdAndResultList;
    }

    /**
     * 重新封装result,无评估方式时设置totaleval为总评指标的选项结果
     *
     * @param resultList          评估对象评分结果
     * @param contentId           任务内容id
     * @param contentIdAndType    任务内容和评估类型的映射
     * @param contentIdAndIndicatorId 总评指标集合
     * @return List<Map<String, Object>>
     */
    private List<Map<String, Object>> getResultMapList(List<DynamicObject> resultList, Long contentId,
        Map<Long, String> contentIdAndType, Map<Long, Long> contentIdAndIndicatorId) {

        // One map per record, in the same order the records have within the grouped list.
        List<Map<String, Object>> resultMapList = new ArrayList<>(resultList.size());
        // 重新封装resultMap
        for (DynamicObject result : resultList) {
            Map<String, Object> identifyAndValue = new HashMap<>(16);

            // 人员名称、人员编号、参评人数、完成评估数、免评总数、总评分、评估任务内容类型
            identifyAndValue.put("pername", result.get("pername"));
            identifyAndValue.put("pernumber", result.getString("pernumber"));
            identifyAndValue.put("telephone", result.getString("telephone"));
            identifyAndValue.put("percompany", result.get("percompany"));
            identifyAndValue.put("peradminorg", result.get("peradminorg"));

            identifyAndValue.put("totalevalnum", result.getInt("totalevalnum"));
            identifyAndValue.put("waiverevalnum", result.getInt("waiverevalnum"));
            identifyAndValue.put("completeevalnum", result.getInt("completeevalnum"));
            identifyAndValue.put("totalscore", result.getBigDecimal("totalscore"));
            // If the content id is missing from the type map this stores null, and the totaleval
            // branch below is skipped.
            identifyAndValue.put("indicatorevaltype", contentIdAndType.get(contentId));

            // 无评估方式时，返回总评指标
            if (HRStringUtils.equals("10", contentIdAndType.get(contentId))) {
                // When no summary indicator was found for this content the id passed is null, and
                // getTotalEvalMap returns an empty list, so totaleval is present but empty.
                List<Map<String, Object>> totalEvalMap = getTotalEvalMap(result, contentIdAndIndicatorId.get(contentId));
                identifyAndValue.put("totaleval", totalEvalMap);
            }
            resultMapList.add(identifyAndValue);
        }
        return resultMapList;
    }

    /**
     * 从无评估结果实体，获取指标和值
     *
     * @param result 评估对象结果汇总实体
     * @param totalIndicatorId 总评指标id
     * @return List<Map<String, Object>>
     */
    private List<Map<String, Object>> getTotalEvalMap(DynamicObject result, Long totalIndicatorId) {
        DynamicObjectCollection noScoreEntries = result.getDynamicObjectCollection("noscoreentry");

        // Keeps only entries whose indicator equals totalIndicatorId by value; for example, an id
        // of 101 keeps every entry whose indicator is 101 and drops the rest, while a null id
        // keeps nothing.
        List<DynamicObject> totalIndicatorObjs =
            noScoreEntries.stream().filter((indicator) -> {
                if (totalIndicatorId == null || indicator == null) {
                    return false;
                } else if (0 != totalIndicatorId.compareTo(indicator.getLong("indicator"))) {
                    return false;
                }
                return true;
            }).collect(Collectors.toList());

        // Each kept entry becomes one map of option name, sequence, votes and ratio, in the entry
        // order of noscoreentry.
        List<Map<String, Object>> totalIndicatorList = new ArrayList<>(totalIndicatorObjs.size());

        //同一总评指标可能对应多条选项记录，所以要返回list
        for (DynamicObject totalIndicatorObj : totalIndicatorObjs) {
            Map<String, Object> optAndValue = new HashMap<>(4);

            optAndValue.put("optname", totalIndicatorObj.get("optname"));
            optAndValue.put("optsindicaseq", totalIndicatorObj.getInt("optsindicaseq"));
            optAndValue.put("optvotes", totalIndicatorObj.getBigDecimal("optvotes"));
            optAndValue.put("optratio", totalIndicatorObj.getBigDecimal("optratio"));
            totalIndicatorList.add(optAndValue);
        }
        return totalIndicatorList;
    }

    /**
     * 根据评估任务Id,得到评估对象的评估内容和评估结果的映射
     *
     * @param taskId 评估任务id
     * @return Map<Long, List < DynamicObject>>
     */
    private Map<Long, List<DynamicObject>> getContentIdAndResultObjs(Long taskId) {
        // Returns every tracked evaluation-object record of the task; each carries its own
        // taskcontentid.
        DynamicObject[] resultObjs = TRACK_EVAL_OBJ_PER_ENTITY_SERVICE.queryByTaskId(taskId);

        //对评估结果进行分类，返回当前评估任务中内容Id与评估结果实体的映射
        return Arrays.stream(resultObjs).collect(Collectors.groupingBy(dy -> dy.getLong("taskcontentid")));
    }

    /**
     * 获取评估任务内容Id和内容评估类型的映射
     *
     * @param taskObj 评估任务对象
     * @return Map<Long, String>
     */
    private Map<Long, String> getContentIdAndIndicatorEvalTypeMap(DynamicObject taskObj) {
        DynamicObjectCollection contentEntries = taskObj.getDynamicObjectCollection("contententryentity");

        // The merge function keeps the first type when two entries share an id; without it, toMap
        // would throw IllegalStateException on the duplicate key.
        return contentEntries.stream().collect(
            Collectors.toMap(contentEntry -> contentEntry.getLong("id"),
                contentEntry -> contentEntry.getString("indicatorevaltype"),
                (existing, replacement) -> existing));
    }

    /**
     * 获取评估任务内容Id和总评指标Id的映射
     *
     * @param evalTaskObj 评估任务对象
     * @return Map<Long, Long>
     */
    private Map<Long, Long> getContentIdAndIndicatorId(DynamicObject evalTaskObj) {
        DynamicObjectCollection evalContentCollection = evalTaskObj.getDynamicObjectCollection("contententryentity");

        // Content entries with no qualifying indicator get no key here, so later lookups for them
        // return null.
        Map<Long, Long> contentIdAndIndicatorId = new HashMap<>(evalContentCollection.size());
        for (DynamicObject contentObj : evalContentCollection) {
            DynamicObjectCollection indicatorSubEntry = contentObj.getDynamicObjectCollection("indicatorsubentry");

            // An indicator qualifies only when areacode is "2", indicatortype is "A" and
            // indicatorclassify is "2"; the first match in entry order wins, and any later matches
            // are ignored.
            Optional<Long> indicatorIds = indicatorSubEntry.stream()
                .filter((indicator) -> {
                    if (!"2".equals(indicator.getString("areacode")) || !"A".equals(indicator.getString("indicatortype"))
                        || !"2".equals(indicator.getString("indicatorclassify"))) {
                        return false;
                    }
                    String evaltype = indicator.getString("indicatortype");
                    if (!"A".equals(evaltype)) {
                        return false;
                    }
                    return true;
                })
                .map(dy -> dy.getLong("id"))
                .findFirst();

            if (indicatorIds.isPresent()) {
                Long indicatorId = indicatorIds.get();
                contentIdAndIndicatorId.put(contentObj.getLong("id"), indicatorId);
            }
        }
        return contentIdAndIndicatorId;
    }
}
