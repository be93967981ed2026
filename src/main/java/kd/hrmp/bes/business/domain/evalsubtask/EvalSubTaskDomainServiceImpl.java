/*
 * Builds, reconciles, completes and queries evaluation subtasks, which are the per-evaluator rows
 * generated from each content entry of an evaluation task. Creation runs a GeneratorFactory
 * generator for every content entry, wipes the stored rows of those entries and saves the fresh
 * set. The two adjust methods regenerate per content entry instead and diff the result against
 * stored rows on a composite key of evaluated-object entry id plus evaluator. Unchanged rows
 * therefore keep their stored ids, and only the difference is deleted or saved. All persistence
 * goes through the shared EvalSubTaskEntityService, and the removemark flag separates live rows
 * from removed ones in the progress and result queries.
 */
package kd.hrmp.bes.business.domain.evalsubtask;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hrmp.bes.business.domain.BesServiceFactory;
import kd.hrmp.bes.business.domain.anonadjust.AnonEntryRow;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.EvalSubTaskEntityService;
import kd.hrmp.bes.business.domain.evalsubtask.strategy.AbstractAnonSubTaskGenerator;
import kd.hrmp.bes.business.domain.evalsubtask.strategy.AbstractEvalSubTaskGenerator;
import kd.hrmp.bes.business.domain.evalsubtask.strategy.EvalTaskDependOnDbData;
import kd.hrmp.bes.business.domain.evalsubtask.strategy.GeneratorFactory;
import kd.hrmp.bes.common.enums.EvalSubTaskStatusEnum;
import kd.hrmp.bes.common.utils.DynamicObjectIdUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Holds no per-call state; every method works only on its arguments and the entity service.
 */
public class EvalSubTaskDomainServiceImpl implements IEvalSubTaskDomainService {

    private static final Log log = LogFactory.getLog(EvalSubTaskDomainServiceImpl.class);

    /**
     * Single gateway for every query, delete and save in this class.
     */
    private final EvalSubTaskEntityService evalSubTaskEntityService = BesServiceFactory.getService(EvalSubTaskEntityService.class);

    @Override
    public void createEvalSubTaskByEvalTaskObj(List<DynamicObject> evalTaskList, EvalTaskDependOnDbData evalTaskDependOnDbData) {
        // Collects the subtasks of all tasks so they are saved in one call after the delete.
        List<DynamicObject> allEvalSubTask = Lists.newArrayList();
        for (DynamicObject evalTaskObj : evalTaskList) {
            List<DynamicObject> subTaskList = Lists.newArrayList();
            DynamicObjectCollection contentColl = evalTaskObj.getDynamicObjectCollection("contententryentity");
            for (DynamicObject content : contentColl) {
                // A fresh generator is made per content entry; the subclass picked depends on the
                // task, the content entry and the preloaded data.
                AbstractEvalSubTaskGenerator generator = GeneratorFactory.createGenerator(evalTaskObj, content, evalTaskDependOnDbData);
                List<DynamicObject> evalSubTask = generator.generateSubTask();
                log.info("contentId: {}, evalSubTask Size: {}", content.getPkValue(), evalSubTask.size());
                subTaskList.addAll(evalSubTask);
            }
            allEvalSubTask.addAll(subTaskList);
        }

        // Gathers the ids of every content entry of every task, including entries whose generator
        // returned nothing, so their stored rows are removed too.
        List<Long> contentIdList = evalTaskList.stream()
                .flatMap(evalTask -> evalTask.getDynamicObjectCollection("contententryentity").stream().map(contentEntry -> contentEntry.getLong("id")))
                .collect(Collectors.toList());

        // The delete must run before the save, so the stored rows of these content entries are
        // replaced rather than kept beside the new ones; the ids are content entry ids, matched
        // against taskcontentid.
        deleteEvalSubTaskByEvalTaskId(contentIdList);
        // 保存子评估任务
        saveSubTask(allEvalSubTask);
    }

    /**
     * Reconciles the stored subtasks of one task with freshly generated ones, leaving matching
     * stored rows untouched and changing only the difference.
     */
    @Override
    public void adjustEvalSubTaskByEvalTaskObj(List<DynamicObject> evalTaskList, EvalTaskDependOnDbData evalTaskDependOnDbData) {
        // 参数最大为1个DynamicObject
        List<Long> ids = DynamicObjectIdUtils.getIds(evalTaskList);
        List<DynamicObject> dbEvalSubList = evalSubTaskEntityService.queryListByEvalTaskIdList(ids);

        // Grouping by taskcontentid lets each content entry below see only its own stored rows.
        Map<Long, List<DynamicObject>> evalSubTaskGroupContent = dbEvalSubList.stream()
                .collect(Collectors.groupingBy(obj -> obj.getLong("taskcontentid")));

        // 获取变更的内容，对各个评估内容变更，先只考虑评估人的调整，至于评估对象的调整，后续审批变更先禁止内容的变更
        // 1、遍历评估内容实体，
        //    a、找到删除的评估内容： 对比DB存量的评估内容和最新的评估内容
        //    b、找到当前评估内容下DB存量的评估子任务
        //    c、找到当前评估内容下最新的评估子任务
        // 2、当前评估内容下DB存量的评估子任务与当前评估内容下最新的评估子任务对比，找到当前评估内容下最新的新增的评估子任务和已删除的评估子任务
        //    仅考虑评估人的变更，但是这里的评估人要分为内部评估人和外部评估人进行判断
        //    a、找到新增的评估子任务
        //    b、找到删除的评估子任务
        DynamicObject evalTaskObj = evalTaskList.get(0);
        // Accumulators span all content entries, so the delete and the save each happen once at
        // the end.
        List<DynamicObject> allGenEvalSubTaskList = Lists.newArrayList();
        List<Long> allDelEvalSubTaskIdList = Lists.newArrayList();

        DynamicObjectCollection contentColl = evalTaskObj.getDynamicObjectCollection("contententryentity");
        for (DynamicObject content : contentColl) {
            String specificEvaluator = content.getString("specificevaluator");
            // Content entries whose specificevaluator is "20" are left out of reconciliation
            // entirely: their stored subtasks are neither deleted nor supplemented.
            if ("20".equals(specificEvaluator)) {
                continue;
            }
            long contentId = content.getLong("id");
            // 获取DB存量的评估子任务
            List<DynamicObject> curContentDbEvalSubTask = evalSubTaskGroupContent.get(contentId);
            // 可能存在，因为后续新增加的评估任务，导致之前没有数据
            AbstractEvalSubTaskGenerator generator = GeneratorFactory.createGenerator(evalTaskObj, content, evalTaskDependOnDbData);
            // For a content entry with no stored rows, the map lookup above yields null;
            // evalSubTaskParByDataSource turns that into empty partitions, so every generated row
            // counts as new.
            List<DynamicObject> curContentNewEvalSubTaskList = generator.generateSubTask();

            // 对评估子任务做出调整
            String evalObjType = content.getString("evaledobjtype");
            // The evaluated object is matched through the person entry id when evaledobjtype is
            // "10" and through the org entry id otherwise; stored and generated rows must use the
            // same key or nothing would match.
            if ("10".equals(evalObjType)) {
                evalSubTaskAdjust(allGenEvalSubTaskList, allDelEvalSubTaskIdList, curContentDbEvalSubTask, curContentNewEvalSubTaskList, "objinfoperentryid");
            } else {
                evalSubTaskAdjust(allGenEvalSubTaskList, allDelEvalSubTaskIdList, curContentDbEvalSubTask, curContentNewEvalSubTaskList, "objinfoorgentryid");
            }
        }

        log.info("EvalSubTaskDomainServiceImpl.adjustEvalSubTaskByEvalTaskObj.allDelEvalSubTaskIdList: {}", allDelEvalSubTaskIdList);

        // Deletes run before saves, and each call is skipped when its list is empty.
        if (CollectionUtils.isNotEmpty(allDelEvalSubTaskIdList)) {
            evalSubTaskEntityService.delete(allDelEvalSubTaskIdList.toArray());
        }

        if (CollectionUtils.isNotEmpty(allGenEvalSubTaskList)) {
            saveSubTask(allGenEvalSubTaskList);
        }
    }

    /**
     * Same reconciliation for anonymous evaluation, driven by adjustEvaluatorRowMap instead of
     * preloaded data and keyed on evaluatornumber instead of an evaluator id.
     */
    @Override
    public void adjustEvalSubTaskByEvalTaskObjAnon(DynamicObject evalTaskObj, Map<String, AnonEntryRow> adjustEvaluatorRowMap) {
        // Only this one task's stored subtasks are loaded.
        List<DynamicObject> dbEvalSubList = evalSubTaskEntityService.queryListByEvalTaskIdList(Lists.newArrayList(evalTaskObj.getLong("id")));

        Map<Long, List<DynamicObject>> evalSubTaskGroupContent = dbEvalSubList.stream()
                .collect(Collectors.groupingBy(obj -> obj.getLong("taskcontentid")));

        // 获取变更的内容，对各个评估内容变更，先只考虑评估人的调整，至于评估对象的调整，后续审批变更先禁止内容的变更
        // 1、遍历评估内容实体，
        //    a、找到删除的评估内容： 对比DB存量的评估内容和最新的评估内容
        //    b、找到当前评估内容下DB存量的评估子任务
        //    c、找到当前评估内容下最新的评估子任务
        // 2、当前评估内容下DB存量的评估子任务与当前评估内容下最新的评估子任务对比，找到当前评估内容下最新的新增的评估子任务和已删除的评估子任务
        //    仅考虑评估人的变更，但是这里的评估人要分为内部评估人和外部评估人进行判断
        //    a、找到新增的评估子任务
        //    b、找到删除的评估子任务
        List<DynamicObject> allGenEvalSubTaskList = Lists.newArrayList();
        List<Long> allDelEvalSubTaskIdList = Lists.newArrayList();

        DynamicObjectCollection contentColl = evalTaskObj.getDynamicObjectCollection("contententryentity");
        for (DynamicObject content : contentColl) {
            String specificEvaluator = content.getString("specificevaluator");
            if ("20".equals(specificEvaluator)) {
                continue;
            }
            long contentId = content.getLong("id");
            // 获取DB存量的评估子任务
            List<DynamicObject> curContentDbEvalSubTask = evalSubTaskGroupContent.getOrDefault(contentId, Collections.emptyList());
            // 可能存在，因为后续新增加的评估任务，导致之前没有数据
            AbstractAnonSubTaskGenerator generator = GeneratorFactory.createGenerator(evalTaskObj, content, adjustEvaluatorRowMap);
            // getOrDefault yields an empty list for a content entry with no stored rows;
            // evalSubTaskAdjustAnon needs that because it iterates the stored list directly with
            // no null check.
            List<DynamicObject> curContentNewEvalSubTaskList = generator.generateAdjustSubTask();

            // 对评估子任务做出调整
            String evalObjType = content.getString("evaledobjtype");
            // Same entry key choice as in adjustEvalSubTaskByEvalTaskObj: person entry id for
            // "10", org entry id otherwise.
            String evalObjEntryKey;
            if ("10".equals(evalObjType)) {
                evalObjEntryKey = "objinfoperentryid";
            } else {
                evalObjEntryKey = "objinfoorgentryid";
            }
            evalSubTaskAdjustAnon(allGenEvalSubTaskList, allDelEvalSubTaskIdList, curContentDbEvalSubTask, curContentNewEvalSubTaskList, evalObjEntryKey);

        }

        log.info("EvalSubTaskDomainServiceImpl.adjustEvalSubTaskByEvalTaskObjAnon.allDelEvalSubTaskIdList: {}", allDelEvalSubTaskIdList);
        if (CollectionUtils.isNotEmpty(allDelEvalSubTaskIdList)) {
            evalSubTaskEntityService.delete(allDelEvalSubTaskIdList.toArray());
        }

        if (CollectionUtils.isNotEmpty(allGenEvalSubTaskList)) {
            saveSubTask(allGenEvalSubTaskList);
        }
    }

    /**
     * Diffs the stored and generated subtasks of one content entry in two independent passes,
     * internal evaluators first and then outside evaluators, appending to the shared accumulators.
     * For example, with stored internal keys (100,7) and (100,8) and generated keys (100,8) and
     * (100,9), the stored row for (100,7) is queued for deletion and the generated row for (100,9)
     * is queued for saving. For (100,8) the stored row stays and the generated duplicate is
     * dropped.
     */
    private void evalSubTaskAdjust(List<DynamicObject> allGenEvalSubTaskList, List<Long> allDelEvalSubTaskIdList, List<DynamicObject> curContentDbEvalSubTask, List<DynamicObject> curContentNewEvalSubTaskList, String evalObjEntryKey) {
        // Partitioning by evaluatorsource keeps an internal and an outside evaluator that share a
        // numeric id from matching each other.
        Map<Boolean, List<DynamicObject>> dbEvalSubTaskPar = evalSubTaskParByDataSource(curContentDbEvalSubTask);
        Map<Boolean, List<DynamicObject>> newGenSubTaskPar = evalSubTaskParByDataSource(curContentNewEvalSubTaskList);

        // DB的内部评估人数据
        List<DynamicObject> employeeDbEvalSubTaskList = dbEvalSubTaskPar.get(true);
        List<Pair<Long, Long>> employeeDbEvalSubTaskPair = getMatchKey(employeeDbEvalSubTaskList, evalObjEntryKey, "evalinternalper");
        // 最新生成的内部评估人数据
        List<DynamicObject> employeeNewEvalSubTaskList = newGenSubTaskPar.get(true);
        List<Pair<Long, Long>> employeeNewEvalSubTaskPair = getMatchKey(employeeNewEvalSubTaskList, evalObjEntryKey, "evalinternalper");

        // 找到删除的评估子任务
        findDeleteEvalSubTask(allDelEvalSubTaskIdList, evalObjEntryKey, employeeDbEvalSubTaskList, employeeNewEvalSubTaskPair, "evalinternalper");
        // 找到新增的评估子任务
        findNewEvalSubTask(allGenEvalSubTaskList, employeeNewEvalSubTaskList, evalObjEntryKey, employeeDbEvalSubTaskPair, "evalinternalper.id");

        // *********************************分隔*********************************

        // DB的外部评估人数据
        List<DynamicObject> outDbEvalSubTaskList = dbEvalSubTaskPar.get(false);
        // 获取<评估对象dbId，外部评估人entryId>
        List<Pair<Long, Long>> outDbEvalSubTaskPair = getMatchKey(outDbEvalSubTaskList, evalObjEntryKey, "evaloutsiderentryid");

        // 最新生成的外部评估人数据
        List<DynamicObject> outNewEvalSubTaskList = newGenSubTaskPar.get(false);
        List<Pair<Long, Long>> outNewEvalSubTaskPair = getMatchKey(outNewEvalSubTaskList, evalObjEntryKey, "evaloutsiderentryid");

        // 找到删除的评估子任务
        findDeleteEvalSubTask(allDelEvalSubTaskIdList, evalObjEntryKey, outDbEvalSubTaskList, outNewEvalSubTaskPair, "evaloutsiderentryid");
        // 找到新增的评估子任务
        findNewEvalSubTask(allGenEvalSubTaskList, outNewEvalSubTaskList, evalObjEntryKey, outDbEvalSubTaskPair, "evaloutsiderentryid");


    }

    /**
     * Anonymous diff in a single pass, keyed on (evaluated-object entry id, evaluatornumber). For
     * example, stored (100,"E1") and (100,"E2") against generated (100,"E2") and (100,"E3") adds
     * the E3 row and deletes the E1 row.
     */
    private void evalSubTaskAdjustAnon(List<DynamicObject> allGenEvalSubTaskList, List<Long> allDelEvalSubTaskIdList, List<DynamicObject> curContentDbEvalSubTask, List<DynamicObject> curContentNewEvalSubTaskList, String evalObjEntryKey) {
        // 获取存量数据和新生成数据<评估对象dbId，匿名评估人的匿名评价关系维护分录序号>
        List<Pair<Long, String>> dbEvalSubTaskKey = getMatchKeyAnonEvaluator(curContentDbEvalSubTask, evalObjEntryKey);
        // 找到新增的评估子任务
        for (DynamicObject evalSubTask : curContentNewEvalSubTaskList) {
            // Pair equality compares both elements by value, so boxed Long and String values from
            // different objects still match.
            Pair<Long, String> curKey = Pair.of(evalSubTask.getLong(evalObjEntryKey), evalSubTask.getString("evaluatornumber"));
            if (!dbEvalSubTaskKey.contains(curKey)) {
                allGenEvalSubTaskList.add(evalSubTask);
            }
        }

        // 找到删除的评估子任务
        List<Pair<Long, String>> newEvalSubTaskKey = getMatchKeyAnonEvaluator(curContentNewEvalSubTaskList, evalObjEntryKey);
        // Only stored rows have ids in the database, so deletions are taken from this side of the
        // comparison.
        for (DynamicObject evalSubTask : curContentDbEvalSubTask) {
            Pair<Long, String> curKey = Pair.of(evalSubTask.getLong(evalObjEntryKey), evalSubTask.getString("evaluatornumber"));
            if (!newEvalSubTaskKey.contains(curKey)) {
                allDelEvalSubTaskIdList.add(evalSubTask.getLong("id"));
            }
        }
    }

    /**
     * Key list in input order, duplicates kept; contains on it is a linear scan, so the cost grows
     * with the product of both list sizes.
     */
    private List<Pair<Long, String>> getMatchKeyAnonEvaluator(List<DynamicObject> curContentDbEvalSubTask, String evalObjEntryKey) {
        return curContentDbEvalSubTask.stream()
                .map(obj -> Pair.of(obj.getLong(evalObjEntryKey), obj.getString("evaluatornumber")))
                .collect(Collectors.toList());
    }

    /**
     * 找到新增的评估子任务
     *
     * @param allGenEvalSubTaskList 全部的新增的评估子任务
     * @param curContentNewEvalSubTaskList  当前评估内容下最新的评估子任务
     * @param evalObjEntryKey       评估对象的分录Id key
     * @param evaluatorDbEvalSubTaskPair    DB数据（评估对象Id，评估人Id），这里是评估人的ID，如果是内部评估人取得[工号.id]，如果是外部评估人，取entryId
     * @param evaluatorKey          外部评估人取entryId，内部评估人的id，需要根据外部评估人和内部评估人做区分。
     */
    private void findNewEvalSubTask(List<DynamicObject> allGenEvalSubTaskList, List<DynamicObject> curContentNewEvalSubTaskList, String evalObjEntryKey, List<Pair<Long, Long>> evaluatorDbEvalSubTaskPair, String evaluatorKey) {
        // A generated row counts as new when no stored row has the same (entry id, evaluator)
        // pair. The evaluatorKey read here with getLong must give the same number getMatchKey
        // reads via getBaseDataId for stored rows, otherwise every row would look new and be saved
        // again.
        List<DynamicObject> newEmployeeSaveEvalSubTaskList = curContentNewEvalSubTaskList.stream()
                .filter(obj -> {
                    long evalObjEntryId = obj.getLong(evalObjEntryKey);
                    // 员工工号，获取的是基础资料对象的id;
                    long evaluatorId = obj.getLong(evaluatorKey);
                    return !evaluatorDbEvalSubTaskPair.contains(Pair.of(evalObjEntryId, evaluatorId));
                })
                .collect(Collectors.toList());
        allGenEvalSubTaskList.addAll(newEmployeeSaveEvalSubTaskList);
    }

    /**
     * 找到删除的评估子任务
     *
     * @param allDelEvalSubTaskIdList     全部的删除的评估子任务
     * @param evalObjEntryKey                   评估对象的分录Id key
     * @param employeeDbEvalSubTaskList         DB的内部评估人数据
     * @param employeeNewEvalSubTaskPair        最新生成的内部评估人数据
     * @param evaluatorKey                       外部评估人取entryId，内部评估人的id，需要根据外部评估人和内部评估人做区分。
     */
    private void findDeleteEvalSubTask(List<Long> allDelEvalSubTaskIdList, String evalObjEntryKey, List<DynamicObject> employeeDbEvalSubTaskList, List<Pair<Long, Long>> employeeNewEvalSubTaskPair, String evaluatorKey) {
        // A stored row is queued for deletion when its pair is absent from the generated pairs; it
        // is the stored row's own id that is deleted.
        for (DynamicObject employeeDbEvalSubTask : employeeDbEvalSubTaskList) {
            long evalObjEntryId = employeeDbEvalSubTask.getLong(evalObjEntryKey);
            // The evaluator id is read through getBaseDataId, the same way getMatchKey builds the
            // generated pairs, so both sides of the comparison use one reading.
            long employeeId = DynamicObjectIdUtils.getBaseDataId(employeeDbEvalSubTask, evaluatorKey);
            Pair<Long, Long> matchKey = Pair.of(evalObjEntryId, employeeId);
            if (!employeeNewEvalSubTaskPair.contains(matchKey)) {
                long delEvalSubTaskId = employeeDbEvalSubTask.getLong("id");
                allDelEvalSubTaskIdList.add(delEvalSubTaskId);
            }
        }
    }

    /**
     * Splits subtasks by evaluatorsource: "1" goes under true, anything else, null included, under
     * false. partitioningBy always yields both keys, and the empty branch fills both with empty
     * lists, so callers can use get(true) and get(false) without null checks; a null input list is
     * treated as empty.
     */
    private Map<Boolean, List<DynamicObject>> evalSubTaskParByDataSource(List<DynamicObject> curContentDbEvalSubTask) {
        if (CollectionUtils.isEmpty(curContentDbEvalSubTask)) {
            Map<Boolean, List<DynamicObject>> nullMap = Maps.newHashMapWithExpectedSize(2);
            nullMap.put(true, Collections.emptyList());
            nullMap.put(false, Collections.emptyList());
            return nullMap;
        }
        return curContentDbEvalSubTask.stream()
                .collect(Collectors.partitioningBy(obj -> "1".equals(obj.getString("evaluatorsource"))));
    }


    /**
     * 获取核心匹配key
     *
     * @param employeeEvalSubTaskList 评估子任务
     * @param leftKey                 评估对象的分录Id key
     * @param rightKey                评估人 key
     * @return （评估对象Id，评估人Id）列表
     */
    private List<Pair<Long, Long>> getMatchKey(List<DynamicObject> employeeEvalSubTaskList, String leftKey, String rightKey) {
        // Builds (evaluated-object entry id, evaluator id) pairs in list order, keeping
        // duplicates.
        return employeeEvalSubTaskList.stream()
                .map(obj -> Pair.of(obj.getLong(leftKey), DynamicObjectIdUtils.getBaseDataId(obj, rightKey)))
                .collect(Collectors.toList());
    }

    /**
     * 保存子评估任务
     *
     * @param subTaskList 子评估任务
     */
    public void saveSubTask(List<DynamicObject> subTaskList) {
        // Maps id to status only for the log line; the merge function keeps the first status when
        // two rows share an id, so duplicate ids do not make toMap throw.
        Map<Long, String> subTaskId2Status = subTaskList.stream().collect(Collectors.toMap(dy -> dy.getLong("id"),
                dy -> dy.getString("taskstatus"), (v1, v2) -> v1));
        log.info("saveSubTask subTaskInfo:{}", subTaskId2Status);
        evalSubTaskEntityService.save(subTaskList.toArray(new DynamicObject[0]));
    }

    @Override
    public void deleteEvalSubTaskByEvalTaskId(List<Long> evalContentIds) {
        // Matches taskcontentid, so every subtask of the given content entries is deleted,
        // remove-marked ones included.
        QFilter idFilter = new QFilter("taskcontentid", "in", evalContentIds);
        evalSubTaskEntityService.deleteByFilter(idFilter.toArray());
    }

    @Override
    public Map<Long, Pair<Integer, Integer>> getEvalTotalProgressByEvalTask(List<Long> evalTaskIdList) {
        // Counts only rows without the remove mark, so a task with no live subtasks is absent from
        // the result rather than mapped to (0,0).
        QFilter evalTaskFilter = new QFilter("evaltask.id", "in", evalTaskIdList);
        QFilter removeMarkFilter = getRemoveMarkFilter();
        // Reads only the task id and status; evaltask.id is aliased to evaltask_id so the group
        // key can be read by that alias.
        List<DynamicObject> evalSubTaskList =
                evalSubTaskEntityService.queryOriginalList("evaltask.id evaltask_id,taskstatus", new QFilter[]{evalTaskFilter, removeMarkFilter});
        return evalSubTaskList.stream()
                .collect(Collectors.groupingBy(obj -> obj.getLong("evaltask_id"),
                        Collectors.collectingAndThen(Collectors.toList(), groupEvalTaskList -> {
                            // Example: a task with five live subtasks, two in "D" and one in "C",
                            // maps to (5, 3), total first and completed second; the long count is
                            // narrowed to int.
                            long completeNum =
                                    groupEvalTaskList.stream().filter(obj -> "D".equals(obj.getString("taskstatus")) || "C".equals(obj.getString("taskstatus"))).count();
                            return Pair.of(groupEvalTaskList.size(), (int) completeNum);
                        })));
    }

    @Override
    public void completeEvalSubTask(Map<Boolean, List<DynamicObject>> evalTaskParByProcessMode) {
        // The true part lists tasks whose open subtasks are closed as abstained, and the false
        // part lists tasks whose open subtasks get the remove mark; a missing or empty part is
        // skipped.
        List<DynamicObject> waiverObjList = evalTaskParByProcessMode.get(true);
        if (CollectionUtils.isNotEmpty(waiverObjList)) {
            List<Long> waiverEvalTaskIdList = DynamicObjectIdUtils.getIds(waiverObjList);
            // These ids are evaluation task ids, used as the evaltask.id filter inside
            // waiverProcess.
            DynamicObject[] waiverEvalSubTaskArr = waiverProcess(waiverEvalTaskIdList);
            evalSubTaskEntityService.save(waiverEvalSubTaskArr);
        }
        List<DynamicObject> removeObjList = evalTaskParByProcessMode.get(false);
        if (CollectionUtils.isNotEmpty(removeObjList)) {
            List<Long> removeEvalTaskIdList = DynamicObjectIdUtils.getIds(removeObjList);
            DynamicObject[] removeEvalSubTaskArr = removeProcess(removeEvalTaskIdList);
            evalSubTaskEntityService.save(removeEvalSubTaskArr);
        }
    }

    @Override
    public void noEvaluatorRealSupplementaryValue(List<DynamicObject> evalSubTaskList,
                                                  DynamicObject evalTaskObj,
                                                  EvalTaskDependOnDbData evalTaskDependOnDbData) {
        // Each subtask gets the IS_EVALUATE status code. When employee info is present, the
        // internal evaluator becomes the first key the map's key set yields, which depends on that
        // map's iteration order.
        for (DynamicObject evalSubTaskObj : evalSubTaskList) {
            Map<Long, Map<String, Object>> employeeInfoMap = evalTaskDependOnDbData.getEmployeeInfoMap();
            evalSubTaskObj.set("taskstatus", EvalSubTaskStatusEnum.IS_EVALUATE.getCode());
            // With no employee info, the evaluator field is left as it was and only the status
            // changes.
            if (MapUtils.isNotEmpty(employeeInfoMap)) {
                // 无评估人，我们需要更新一下评估人
                evalSubTaskObj.set("evalinternalper", employeeInfoMap.keySet().stream().findFirst().orElseGet(() -> 0L));
            }
        }
    }

    @Override
    public void noEvaluatorAnonSupplementaryValue(List<DynamicObject> evalSubTaskList
                                                  , String evaluatorNumber) {
        // Stamps the status and the given evaluator number on every subtask in memory only;
        // nothing is saved here.
        for (DynamicObject evalSubTaskObj : evalSubTaskList) {
            evalSubTaskObj.set("taskstatus", EvalSubTaskStatusEnum.IS_EVALUATE.getCode());
            evalSubTaskObj.set("evaluatornumber", evaluatorNumber);
        }
    }

    @Override
    public DynamicObject[] queryEvalSubTaskByIpAndAnonNum(String loginIP, Set<Long> contentIds) {
        // Loads full subtask rows for the given content entries whose recorded clientip equals the
        // given address; the remove mark is not filtered.
        QFilter contentFilter = new QFilter("taskcontentid", "in", contentIds);
        contentFilter.and(new QFilter("clientip", "=", loginIP));
        return evalSubTaskEntityService.loadDynamicObjectArray(new QFilter[]{contentFilter});
    }

    @Override
    public void save(DynamicObject[] evalSubTaskArr) {
        evalSubTaskEntityService.save(evalSubTaskArr);
    }

    @Override
    public void setIPInfo(DynamicObject evalSubTask) {
        // Reads the login IP and client from the current request context, so it needs a
        // RequestContext bound to the calling thread.
        evalSubTask.set("clientip", RequestContext.get().getLoginIP());
        evalSubTask.set("clientname", RequestContext.get().getClient());
    }

    @Override
    public int deleteEvalSubTaskByEvalSubTaskMap(Map<Long, List<DynamicObject>> contentIdEvalSubTaskMap) {
        // Only the map keys, the content ids, are used. Rows are removed when they are
        // remove-marked and were recorded from the caller's current login IP, and the count
        // reported by deleteByFilter is returned.
        String loginIP = RequestContext.get().getLoginIP();

        QFilter contentFilter = new QFilter("taskcontentid", "in", contentIdEvalSubTaskMap.keySet());
        contentFilter.and(new QFilter("clientip", "=", loginIP));
        contentFilter.and(new QFilter("removemark", "=", true));
        log.info("deleteEvalSubTaskByEvalSubTaskMap filter: {}", contentFilter);
        return evalSubTaskEntityService.deleteByFilter(new QFilter[]{contentFilter});
    }

    @Override
    public DynamicObject[] queryEvalSubTaskByTaskId(long evalTaskId, List<Long> evalContentIdList) {
        // Returns only evaluatornumber for live subtasks of the task, limited to the given content
        // entries and to statuses "C" or "D".
        QFilter evalTaskFilter = new QFilter("evaltask.id", "=", evalTaskId);
        evalTaskFilter.and(new QFilter("taskcontentid", "in", evalContentIdList));
        evalTaskFilter.and(new QFilter("taskstatus", "in", Lists.newArrayList("C", "D")));
        evalTaskFilter.and(getRemoveMarkFilter());

        return evalSubTaskEntityService.query("evaluatornumber", evalTaskFilter.toArray());
    }

    /**
     * Selects subtasks still in UN_EVALUATE for the given task ids, sets ABSTAIN and the current
     * time as endtime, and returns them unsaved, so the caller must save.
     */
    public DynamicObject[] waiverProcess(List<Long> waiverEvalTaskIdList) {
        QFilter evalTaskFilter = new QFilter("evaltask.id", "in", waiverEvalTaskIdList);
        QFilter taskStatusFilter = new QFilter("taskstatus", "=", EvalSubTaskStatusEnum.UN_EVALUATE.getCode());
        DynamicObject[] waiverEvalSubTask =
                evalSubTaskEntityService.query("taskstatus,endtime", new QFilter[]{evalTaskFilter, taskStatusFilter});
        // 数据存在，说明目前有正在未评估的任务，这个时候完成评估任务需要更新为弃权
        for (DynamicObject evalSubTask : waiverEvalSubTask) {
            evalSubTask.set("taskstatus", EvalSubTaskStatusEnum.ABSTAIN.getCode());
            evalSubTask.set("endtime", new Date());
        }
        return waiverEvalSubTask;
    }

    /**
     * Uses the same selection as waiverProcess but only sets removemark to true, leaving the
     * status as it is. The progress and result queries then stop counting these rows.
     */
    public DynamicObject[] removeProcess(List<Long> removeEvalTaskIdList) {
        QFilter evalTaskFilter = new QFilter("evaltask.id", "in", removeEvalTaskIdList);
        QFilter taskStatusFilter = new QFilter("taskstatus", "=", EvalSubTaskStatusEnum.UN_EVALUATE.getCode());
        DynamicObject[] removeEvalSubTask =
                evalSubTaskEntityService.query("removemark", new QFilter[]{evalTaskFilter, taskStatusFilter});
        // 数据存在，说明目前有正在未评估的任务，这个时候完成评估任务需要打上移除标记
        for (DynamicObject evalSubTask : removeEvalSubTask) {
            evalSubTask.set("removemark", Boolean.TRUE);
        }
        return removeEvalSubTask;
    }

    /**
     * Shared filter for live rows, meaning removemark is false, used by the progress and result
     * queries.
     */
    public QFilter getRemoveMarkFilter() {
        return new QFilter("removemark", "=", Boolean.FALSE);
    }

}
