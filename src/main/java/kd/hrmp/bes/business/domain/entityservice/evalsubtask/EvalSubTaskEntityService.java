/*
 * Query methods over the bes_evalsubtask entity; each builds QFilter conditions and hands them to
 * the inherited loadDynamicObjectArray, query or queryOriginalList. Nearly every lookup is scoped
 * to one task (evaltask.id) and one task content (taskcontentid). It is then narrowed by one
 * evaluator key: internal person id, outsider entry id, anonymous entry id, evaluator number or
 * anonymous account. Some lookups also narrow by the evaluated object's person or org entry id.
 * The single-key evaluator lookups add removemark = false, while the list-key and object-entry
 * lookups use only the conditions they build.
 */
package kd.hrmp.bes.business.domain.entityservice.evalsubtask;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hrmp.bes.business.domain.common.entityservice.AbstractBaseEntityService;

/**
 * 评估子任务
 */
public class EvalSubTaskEntityService extends AbstractBaseEntityService {

    /**
     * Binds the inherited query helpers to the bes_evalsubtask entity.
     */
    public EvalSubTaskEntityService() {
        super("bes_evalsubtask");
    }

    /**
     * Used only by queryByEvalInterId to log its filter.
     */
    private static final Log LOG = LogFactory.getLog(EvalSubTaskEntityService.class);

    /**
     * Finds the subtasks of one task content whose object person entry and perdatasource match.
     */
    public DynamicObject[] queryEvalSubTaskByEvalObjPerId(Long evalTaskId, Long evalContentId, Long objInfoPerEntryId, String dataSource) {

        QFilter taskIdFilter = new QFilter("evaltask.id", QCP.equals, evalTaskId);
        QFilter contentFilter = new QFilter("taskcontentid", QCP.equals, evalContentId);
        QFilter infoPerEntryId = new QFilter("objinfoperentryid", QCP.equals, objInfoPerEntryId);
        QFilter dataSourceFilter = new QFilter("perdatasource", QCP.equals, dataSource);
        QFilter[] filters = {taskIdFilter,contentFilter,infoPerEntryId,dataSourceFilter};

        return loadDynamicObjectArray(filters);
    }

    /**
     * Loads only taskstatus and endtime. The and/or calls are made for their effect on
     * taskQFilter, so the combined condition is what toArray returns.
     */
    public DynamicObject[] querySubTaskByObj(Object taskId, Object contentId, List<Long> evaluatorRealIds, List<String> userAccounts, String realOrCryptonym) {
        QFilter removeFilter = new QFilter("removemark", QCP.equals, Boolean.FALSE);
        QFilter taskQFilter = new QFilter("evaltask.id", QCP.equals, taskId);
        QFilter contentQFilter = new QFilter("taskcontentid", QCP.equals, contentId);
        taskQFilter.and(contentQFilter).and(removeFilter);
        // "1" matches evaluatorRealIds against either the internal person id or the outsider entry
        // id. Any other value matches userAccounts against accountanon.
        if (realOrCryptonym.equals("1")){
            QFilter realEntryQFilter = new QFilter("evalinternalper.id", QCP.in, evaluatorRealIds);
            QFilter outEntryId = new QFilter("evaloutsiderentryid", QCP.in, evaluatorRealIds);
            realEntryQFilter.or(outEntryId);
            taskQFilter.and(realEntryQFilter);
        }else {
            QFilter accountQFilter = new QFilter("accountanon", QCP.in, userAccounts);
            taskQFilter.and(accountQFilter);
        }
        return this.query("taskstatus,endtime", taskQFilter.toArray());
    }

    public DynamicObject[] queryByEvalInterId(Object id, Object taskId, Object contentId) {
        QFilter idFilter = new QFilter("evalinternalper.id", QCP.equals,id);
        idFilter.and(new QFilter("evaltask.id", QCP.equals,taskId));
        idFilter.and(new QFilter("taskcontentid", QCP.equals,contentId));
        QFilter removeFilter = new QFilter("removemark", QCP.equals,Boolean.FALSE);
        idFilter.and(removeFilter);
        // The filter text is logged before the query runs.
        LOG.info("EvalSubTaskEntityService.queryByEvalInterId.query:{}", idFilter.toString());
        return loadDynamicObjectArray(idFilter.toArray());
    }

    /**
     * Same as the person variant, but the third argument is matched against objinfoorgentryid.
     */
    public DynamicObject[] queryEvalSubTaskByEvalObjOrgId(Long evalTaskId, Long evalContentId, Long objInfoOrgEntryId, String dataSource) {
        QFilter taskIdFilter = new QFilter("evaltask.id", QCP.equals, evalTaskId);
        QFilter contentFilter = new QFilter("taskcontentid", QCP.equals, evalContentId);
        QFilter infoOrgEntryId = new QFilter("objinfoorgentryid", QCP.equals, objInfoOrgEntryId);
        QFilter dataSourceFilter = new QFilter("perdatasource", QCP.equals, dataSource);
        QFilter[] filters = {taskIdFilter,contentFilter,infoOrgEntryId,dataSourceFilter};
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject[] queryByEvalOutEntryId(Object id, Object taskId, Object contentId) {
        QFilter idFilter = new QFilter("evaloutsiderentryid", QCP.equals,id);
        idFilter.and(new QFilter("evaltask.id", QCP.equals,taskId));
        idFilter.and(new QFilter("taskcontentid", QCP.equals,contentId));
        QFilter removeFilter = new QFilter("removemark", QCP.equals,Boolean.FALSE);
        idFilter.and(removeFilter);
        return loadDynamicObjectArray(idFilter.toArray());
    }

    public DynamicObject[] queryByEvaluatorAnonEntryId(Object id, Object taskId, Object contentId){
        QFilter idFilter = new QFilter("evaluatoranonentryid", QCP.equals,id);
        idFilter.and(new QFilter("evaltask.id", QCP.equals,taskId));
        idFilter.and(new QFilter("taskcontentid", QCP.equals,contentId));
        QFilter removeFilter = new QFilter("removemark", QCP.equals,Boolean.FALSE);
        idFilter.and(removeFilter);
        return loadDynamicObjectArray(idFilter.toArray());
    }

    /**
     * List form of queryByEvaluatorAnonEntryId; it uses an in condition over ids.
     */
    public DynamicObject[] queryByEvaluatorAnonEntryIds(List<Long> ids, Object taskId, Object contentId){
        QFilter idFilter = new QFilter("evaluatoranonentryid", QCP.in, ids);
        idFilter.and(new QFilter("evaltask.id", QCP.equals,taskId));
        idFilter.and(new QFilter("taskcontentid", QCP.equals,contentId));
        return loadDynamicObjectArray(idFilter.toArray());
    }

    /**
     * Matches a single evaluatornumber within the task content.
     */
    public DynamicObject[] queryByevaluatorNumber(Object id, Object taskId, Object contentId){
        QFilter idFilter = new QFilter("evaluatornumber", QCP.equals,id);
        idFilter.and(new QFilter("evaltask.id", QCP.equals,taskId));
        idFilter.and(new QFilter("taskcontentid", QCP.equals,contentId));
        QFilter removeFilter = new QFilter("removemark", QCP.equals,Boolean.FALSE);
        idFilter.and(removeFilter);
        return loadDynamicObjectArray(idFilter.toArray());
    }

    /**
     * Matches any of the anonymous accounts within the task content for one object person entry.
     */
    public DynamicObject[] queryByEvaluatorAccountsPer(List<String> accounts, Object taskId, Object contentId, Long objInfoPerEntryId){
        QFilter idFilter = new QFilter("accountanon", QCP.in,accounts);
        idFilter.and(new QFilter("evaltask.id", QCP.equals,taskId));
        idFilter.and(new QFilter("taskcontentid", QCP.equals,contentId));
        idFilter.and(new QFilter("objinfoperentryid", QCP.equals,objInfoPerEntryId));
        return loadDynamicObjectArray(idFilter.toArray());
    }

    /**
     * Org counterpart of queryByEvaluatorAccountsPer, matched on objinfoorgentryid.
     */
    public DynamicObject[] queryByEvaluatorAccountsOrg(List<String> accounts, Object taskId, Object contentId, Long objInfoOrgEntryId){
        QFilter idFilter = new QFilter("accountanon", QCP.in,accounts);
        idFilter.and(new QFilter("evaltask.id", QCP.equals,taskId));
        idFilter.and(new QFilter("taskcontentid", QCP.equals,contentId));
        idFilter.and(new QFilter("objinfoorgentryid", QCP.equals,objInfoOrgEntryId));
        return loadDynamicObjectArray(idFilter.toArray());
    }

    /**
     * Matches any of the evaluator numbers within the task content for one object person entry.
     */
    public DynamicObject[] queryByEvaluatorNumbersPer(List<String> ids, Object taskId, Object contentId, Long objInfoPerEntryId){
        QFilter idFilter = new QFilter("evaluatornumber", QCP.in,ids);
        idFilter.and(new QFilter("evaltask.id", QCP.equals,taskId));
        idFilter.and(new QFilter("taskcontentid", QCP.equals,contentId));
        idFilter.and(new QFilter("objinfoperentryid", QCP.equals,objInfoPerEntryId));
        return loadDynamicObjectArray(idFilter.toArray());
    }

    /**
     * Org counterpart of queryByEvaluatorNumbersPer.
     */
    public DynamicObject[] queryByEvaluatorNumbersOrg(List<String> ids, Object taskId, Object contentId, Long objInfoOrgEntryId){
        QFilter idFilter = new QFilter("evaluatornumber", QCP.in,ids);
        idFilter.and(new QFilter("evaltask.id", QCP.equals,taskId));
        idFilter.and(new QFilter("taskcontentid", QCP.equals,contentId));
        idFilter.and(new QFilter("objinfoorgentryid", QCP.equals,objInfoOrgEntryId));
        return loadDynamicObjectArray(idFilter.toArray());
    }

    /**
     * Returns every subtask of the listed tasks across all contents, loading only the fields named
     * here.
     */
    public List<DynamicObject> queryListByEvalTaskIdList(List<Long> ids) {
        QFilter evalTaskFilter = new QFilter("evaltask.id", QCP.in, ids);
        return this.queryOriginalList("id,taskcontentid,perdatasource,objinfoorgentryid,objinfoperentryid,evaluatorsource,evalinternalper,evaloutsiderentryid,evaluatornumber", evalTaskFilter.toArray());
    }

    /**
     * Loads full subtask objects by primary id.
     */
    public DynamicObject[] queryByIds(List<Long> ids) {
        return loadDynamicObjectArray(new QFilter("id", QCP.in, ids).toArray());
    }

}
