/*
 * Query methods over the bes_evaltask entity, whose content rows live in contententryentity.
 * Content-level queries select entry fields under aliases (for example
 * contententryentity.evalmainbody as evalmainbody), so callers read the alias names from the
 * returned objects. Two methods index their results into maps by content id or indicator id.
 * queryNeedStartUpData and queryNeedCompleteData pick the tasks whose auto flag is "1", whose
 * status is B or C, and whose start or planned end date is not later than the current time.
 */
package kd.hrmp.bes.business.domain.entityservice.evalsubtask;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hrmp.bes.business.domain.common.entityservice.AbstractBaseEntityService;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 评估任务
 */
public class EvalTaskEntityService  extends AbstractBaseEntityService {

    public EvalTaskEntityService() {
        super("bes_evaltask");
    }

    /**
     * Reads the number, status, subtask counters and automation fields for many task ids in one
     * query.
     */
    public DynamicObject[] queryStatusById(Object[] ids) {
        QFilter idFilter = new QFilter("id", QCP.in, ids);
        return this.query("number,evaltaskstatus,totalsubtask,completedsubtask,processmode,autostart,autoend,enddate,processmode", idFilter.toArray());
    }

    /**
     * evalTaskId is optional; when it is null, only the content id constrains the result.
     */
    public List<DynamicObject> queryOriginEvalTaskTypeByContentId(Long evalTaskId, Long evalContentId) {
        QFilter contentFilter = new QFilter("contententryentity.id", QCP.equals, evalContentId);
        if (evalTaskId != null) {
            contentFilter.and(new QFilter("id", QCP.equals, evalTaskId));
        }
        return queryEvalTaskOriginList(contentFilter);
    }

    /**
     * Requires exactly one matching row and throws KDBizException when there are none or more than
     * one.
     */
    public DynamicObject queryOriginEvalTaskByContentId(Long evalTaskId, Long evalContentId) {
        QFilter contentFilter = new QFilter("contententryentity.id", QCP.equals, evalContentId);
        if (evalTaskId != null) {
            contentFilter.and(new QFilter("id", QCP.equals, evalTaskId));
        }
        List<DynamicObject> evalTaskOriginList = queryEvalTaskOriginList(contentFilter);
        if (CollectionUtils.isEmpty(evalTaskOriginList) || evalTaskOriginList.size() > 1) {
            throw new KDBizException(String.format("evalTaskId: %s, evalContentId: %s query result is null or multi val",
                    evalTaskId, evalContentId));
        }
        return evalTaskOriginList.get(0);
    }

    /**
     * Filters by task id only and ignores contents; it throws only when nothing matches, and
     * otherwise returns the first row.
     */
    public DynamicObject queryOriginEvalTaskByContentId(Long evalTaskId) {
        QFilter idFilter = new QFilter("id", QCP.equals, evalTaskId);

        List<DynamicObject> evalTaskOriginList = queryEvalTaskOriginList(idFilter);
        if (CollectionUtils.isEmpty(evalTaskOriginList)) {
            throw new KDBizException(String.format("evalTaskId: %s query result is null",
                    evalTaskId));
        }
        return evalTaskOriginList.get(0);
    }

    /**
     * Shared aliased field list, so both queryOriginEvalTask* variants return objects with the
     * same field names.
     */
    private List<DynamicObject> queryEvalTaskOriginList(QFilter contentFilter) {
        return this.queryOriginalList("realorcryptonym,contententryentity.evaledobjtype evaledobjtype,contententryentity.specificevaluator specificevaluator,contententryentity.anonmode anonmode,contententryentity.evalmainbody evalmainbody,contententryentity.nologinsetting nologinsetting", new QFilter[]{contentFilter});
    }

    /**
     * Reads the scoreaccuracy of one content row of one task.
     */
    public DynamicObject queryContentByTaskIdAndContentId(Long taskId, Long contentId) {
        QFilter contentFilter = new QFilter("contententryentity.id", QCP.equals, contentId);
        contentFilter.and(new QFilter("id", QCP.equals, taskId));
        return this.queryOne("contententryentity.scoreaccuracy", contentFilter.toArray());
    }

    /**
     * Loads one task with its content and indicator sub-entry fields.
     */
    public DynamicObject queryOneById(Long id) {
        QFilter idFilter = new QFilter("id", QCP.equals, id);
        return this.queryOne("indicatorsubentry,realorcryptonym,evaltaskstatus,contententryentity,contententryentity.anonmode,contententryentity.evalmainbody,contententryentity.contentname,contententryentity.specificevaluator,contententryentity.evaledobjtype,indicatorsubentry.areacode,indicatorsubentry.indicatortype,indicatorsubentry.indicatorclassify", idFilter.toArray());
    }

    /**
     * Keyed by the alias id, which is the content entry id. The merge function keeps the first
     * row, so a repeated content id does not make toMap throw.
     */
    public Map<Long, DynamicObject> queryContentOriginByContentId(List<Long> contentIdList) {
        QFilter contentIdFilter = new QFilter("contententryentity.id", QCP.in, contentIdList);
        List<DynamicObject> contentList = this.queryOriginalList("realorcryptonym,contententryentity.id id,contententryentity.evaledobjtype evaledobjtype,contententryentity.scoreaccuracy scoreaccuracy,contententryentity.carrytype carrytype,contententryentity.indicatorevaltype indicatorevaltype,contententryentity.evalmainbody evalmainbody,contententryentity.calcmethod calcmethod,contententryentity.nologinsetting nologinsetting,contententryentity.specificevaluator specificevaluator", contentIdFilter.toArray());
        return contentList.stream().collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity(), (k1, k2) -> k1));
    }

    /**
     * One row per indicator sub-entry, keyed by indicator id; if an indicator id repeats, the
     * first row wins.
     */
    public Map<Long, DynamicObject> queryContentIndicatorOriginByContentId(List<Long> contentIdList) {
        QFilter contentIdFilter = new QFilter("contententryentity.id", QCP.in, contentIdList);
        List<DynamicObject> contentList = this.queryOriginalList("id,contententryentity.id contentid,contententryentity.indicatorsubentry.id indicatorid,contententryentity.indicatorsubentry.indicatorclassify indicatorclassify,contententryentity.indicatorsubentry.indicatortype indicatortype,contententryentity.indicatorsubentry.areacode areacode,contententryentity.indicatorsubentry.weight weight", contentIdFilter.toArray());
        return contentList.stream().collect(Collectors.toMap(obj -> obj.getLong("indicatorid"), Function.identity(), (k1, k2) -> k1));
    }

    /**
     * The current time is taken on each call, so tasks due by the moment of the call are included.
     */
    public DynamicObject[] queryNeedStartUpData() {
        QFilter autoStart = new QFilter("autostart", QCP.equals, "1");
        QFilter statusFilter = new QFilter("evaltaskstatus", QCP.equals, "B");
        QFilter dateFilter = new QFilter("startdate", QCP.less_than_or_equals, new Date());
        return loadDynamicObjectArray(new QFilter[]{autoStart, statusFilter, dateFilter});
    }

    public DynamicObject[] queryNeedCompleteData() {
        QFilter autoEnd = new QFilter("autoend", QCP.equals, "1");
        QFilter statusFilter = new QFilter("evaltaskstatus", QCP.equals, "C");
        QFilter dateFilter = new QFilter("planenddate", QCP.less_than_or_equals, new Date());
        return loadDynamicObjectArray(new QFilter[]{autoEnd, statusFilter, dateFilter});
    }

}
