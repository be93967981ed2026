/*
 * Validates online evaluation submissions and the evaluator's access to them. One part checks
 * indicator results for a content: it flags required indicators left empty, and answers whose
 * score or chosen option needs a reason that was not given, and returns their quoted names. The
 * other part queries the bes_evalsubtask entity to check that the evaluator's task, contents and
 * evaluated objects are still assigned, whether an object has reached its evaluator limit, and
 * whether a result was already submitted. Every indicator lookup reads the content's indicator
 * groups through getIndicatorIdListByContent. The subtask checks each build the same evaluator
 * filter from the login parameters, and return "" when nothing blocks the user, otherwise a
 * localized message.
 */
package kd.hrmp.bes.business.domain.evaltask;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.business.domain.evalonline.EvalOnlineViewDateModelService;
import kd.hrmp.bes.business.domain.evalpreview.EvalViewCacheService;
import kd.hrmp.bes.business.domain.evalpreview.EvalViewDomainServiceImpl;
import kd.hrmp.bes.common.constants.eval.EvalViewConstants;
import kd.hrmp.bes.common.dto.LoginParamDTO;
import kd.hrmp.bes.common.dto.ResultObjectDTO;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 线上校验业务实现
 **/
public class EvalOnlineValidServiceImpl implements EvalOnlineValidService {

    /**
     * Domain service that supplies the content's indicator groups and options, the task with all
     * its contents, and a content's evaluated objects; it is an instance field, so each instance
     * of this class holds its own.
     */
    private final EvalViewDomainServiceImpl evalViewDomainService = new EvalViewDomainServiceImpl();
    /**
     * Static helper bound to bes_evalsubtask that every subtask load, count and existence query
     * here goes through. Rows are filtered on task, content id, evaluator fields, evaluated object
     * entry id and status.
     */
    private static final HRBaseServiceHelper BES_EVALSUBTASK =
        new HRBaseServiceHelper("bes_evalsubtask");
    /**
     * Helper for bes_evaltask, used only to reload the task's content entries when reading
     * per-content evaluator limits.
     */
    private static final HRBaseServiceHelper BES_EVALTASK = new HRBaseServiceHelper("bes_evaltask");

    /**
     * Supplies the no-login setting of a task and content, which decides whether the evaluator
     * number narrows the subtask lookup.
     */
    private final EvalTaskDomainServiceImpl EVAL_TASK_DOMAIN_SERVICE = new EvalTaskDomainServiceImpl();

    /**
     * Supplies, per view and content name, a map from evaluated object entry id to a pair whose
     * key is the display name.
     */
    private static final EvalViewCacheService EVAL_VIEW_CACHE_SERVICE= new EvalViewCacheService();

    /**
     * Supplies the list of contents that the current view lets the evaluator fill.
     */
    private static final EvalOnlineViewDateModelService EVAL_ONLINE_VIEW_GET_DTO_SERVICE= new EvalOnlineViewDateModelService();

    /**
     * Single-object variant: it picks that object's results from the map and runs
     * tipIndicatorMust. The map must hold an entry for evalObjId, because tipIndicatorMust streams
     * the list it receives.
     */
    @Override
    public List<String> onePerIndicatorMustFillValid(Long evalObjId, Map<Long,
        List<ResultObjectDTO>> evalObjResultObjListMap, DynamicObject content) {

        List<ResultObjectDTO> resultObjectDTOList = evalObjResultObjListMap.get(evalObjId);
        //单被评价对象
        return tipIndicatorMust(resultObjectDTOList, content);
    }

    /**
     * Returns quoted names of indicators to flag. Required indicators with no result at all come
     * first, then, in result order, required ones whose value is empty and answers that need a
     * reason which was not given.
     */
    @Override
    public List<String> tipIndicatorMust(List<ResultObjectDTO> resultObjectDTOList,
        DynamicObject content) {

        // Both rule sets are recomputed from content on every call. The option map sends an
        // indicator id to either a numeric lower/upper range or the option values that demand a
        // reason.
        List<Long> mustIndicatorIdList = mustFillIndicatorId(content);
        Map<Long, List<String>> reasonIndOptListMap = mustFillIndicatorIdOptName(content);

        List<String> tipIndicatorNameList = new ArrayList<>(10);

        List<Long> indicatorIdList = resultObjectDTOList.stream()
            .map(ResultObjectDTO::getIndicatorId).collect(Collectors.toList());

        // A required indicator with no result object is flagged here; the loop below only sees
        // indicators that have results, so it cannot add them a second time.
        for (Long indicator : mustIndicatorIdList) {
            if (!indicatorIdList.contains(indicator)) {
                String indicatorName = getIndicatorNameByContent(indicator, content);
                tipIndicatorNameList.add("“" + indicatorName + "”");
            }
        }

        for (ResultObjectDTO resultObjectDTO : resultObjectDTOList) {

            Long indicatorId = resultObjectDTO.getIndicatorId();
            String indicatorResult;
            String indicatorType = resultObjectDTO.getIndicatorType();

            // Stays empty except for multiple choice, where it keeps the chosen option values for
            // the per-option reason check further down.
            String[] optStrs = new String[0];

            switch (indicatorType) {
                case "A": // A-单选
                    indicatorResult = resultObjectDTO.getSingleChoice();
                    break;
                case "B": // B-多选
                    indicatorResult = resultObjectDTO.getMultipleChoice();
                    // Multiple choice is stored as comma-separated values. For example, "2,5"
                    // gives options ["2","5"] and, with commas removed, "25", which is only tested
                    // for emptiness.
                    optStrs = indicatorResult.split(",");
                    indicatorResult = indicatorResult.replaceAll(",", "").trim();
                    break;
                case "C": // C-数值
                    if (Objects.nonNull(resultObjectDTO.getNumerical())) {
                        // A missing number becomes "", so it counts as unfilled for a required
                        // indicator and skips the range check.
                        indicatorResult = resultObjectDTO.getNumerical().toString();
                    } else {
                        indicatorResult = "";
                    }
                    break;
                case "D": // D-评语
                    indicatorResult = resultObjectDTO.getEvaluate();
                    break;
                default:
                    // Only type codes A to D are handled; any other code aborts the whole
                    // validation.
                    throw new IllegalStateException("Unexpected value: " + indicatorType);
            }
            String indicatorName = getIndicatorNameByContent(indicatorId, content);
            // A required indicator whose value is "" or null is flagged for being empty, and is
            // then not checked for a missing reason.
            if (mustIndicatorIdList.contains(indicatorId) && (HRStringUtils.equals("", indicatorResult)
                || (mustIndicatorIdList.contains(indicatorId) && Objects.isNull(indicatorResult)))) {
                tipIndicatorNameList.add("“" + indicatorName + "”");
            } else {
                // Only indicators with a reason rule reach the checks below. The list holds range
                // bounds for numeric indicators and option values for the others.
                List<String> optNameList = reasonIndOptListMap.get(indicatorId);
                if(Objects.nonNull(optNameList) && optNameList.size() != 0){
                    if (indicatorResult == null) {
                        indicatorResult = "";
                    }
                    if (HRStringUtils.equals("C", indicatorType)) {
                        // Numeric indicators with classify "2", and empty values, skip the range
                        // check. The parses below expect the lower bound first and the upper bound
                        // second, as built by mustFillIndicatorIdOptName.
                        if (!(HRStringUtils.equals(resultObjectDTO.getIndicatorClassify(), "2")) && !HRStringUtils.equals(indicatorResult, "")) {

                            BigDecimal indResBigDecimal = new BigDecimal(indicatorResult);

                            // Example with bounds 60 and 90: a score of 75 lies strictly between
                            // them and passes. A score of 95, or exactly 60 or 90, passes only
                            // with a non-empty reason, because the bounds themselves are outside
                            // the open interval.
                            String below = optNameList.get(0);
                            BigDecimal belowBigDecimal = new BigDecimal(below);

                            String high = optNameList.get(1);
                            BigDecimal highBigDecimal = new BigDecimal(high);

                            //使用【CompareTo】方法进行BigDecimal的比较
                            if ((indResBigDecimal.compareTo(belowBigDecimal) > 0) && (indResBigDecimal.compareTo(highBigDecimal) < 0) ||
                                !(Objects.isNull(resultObjectDTO.getReason()))
                                && !(HRStringUtils.equals("", resultObjectDTO.getReason()))) {
                            } else {
                                // Reached when the score is outside the open range and the reason
                                // is null or empty.
                                tipIndicatorNameList.add("“" + indicatorName + "”");
                            }
                        }

                    } else if (HRStringUtils.equals("B", indicatorType)) {
                        // One matching option is enough; break keeps the name from being added
                        // once per matching option.
                        for (String optStr : optStrs) {
                            // Example: options "2" and "5" are chosen and only "5" needs a reason.
                            // "5" matches, so an empty reason flags the indicator.
                            if (optNameList.contains(optStr) && HRStringUtils.equals("", resultObjectDTO.getReason())) {
                                tipIndicatorNameList.add("“" + indicatorName + "”");
                                break;
                            }
                        }
                    } else {
                        // Single choice and comment results are compared whole against the
                        // reason-needing values. A single choice therefore matches only when its
                        // stored value equals an option's optsindicaseq value.
                        if (optNameList.contains(indicatorResult) && HRStringUtils.equals("", resultObjectDTO.getReason())) {
                            tipIndicatorNameList.add("“" + indicatorName + "”");
                        }
                    }
                }
            }
        }

        return tipIndicatorNameList;
    }

    /**
     * Runs tipIndicatorMust for each evaluated object and keys any non-empty tip list by the
     * object's display name from the view cache. Objects with nothing to flag are left out, so an
     * empty map means every object passed.
     */
    @Override
    public Map<String, List<String>> mulPerIndicatorMustFillValid(IFormView view,
        Map<Long, List<ResultObjectDTO>> evalObjResultObjListMap, DynamicObject content) {

        Map<String, List<String>> evalObjIndNameMap = new HashMap<>(16);

        for (Map.Entry<Long, List<ResultObjectDTO>> evalObjResObjEntryMap : evalObjResultObjListMap.entrySet()) {
            Long evalObjId = evalObjResObjEntryMap.getKey();
            Map<Long, Pair<String,String>> evalObjListMap =
                EVAL_VIEW_CACHE_SERVICE.getObjInfoCacheByContent(view, content.getString("contentname"));
            // Every evaluated object id in the input must be in the cache for this content, since
            // the pair is read without a null check.
            String evalObjName = evalObjListMap.get(evalObjId).getKey();

            List<ResultObjectDTO> resultObjectDTOList = evalObjResObjEntryMap.getValue();
            List<String> tipIndicatorNameList = tipIndicatorMust(resultObjectDTOList,
                content);
            if (tipIndicatorNameList.size() != 0) {
                evalObjIndNameMap.put(evalObjName, tipIndicatorNameList);
            }
        }
        //多被评价对象
        return evalObjIndNameMap;
    }

    /**
     * Returns the ids of indicator entries marked isrequired, in group order; these are the
     * indicators tipIndicatorMust flags when missing or empty.
     */
    @Override
    public List<Long> mustFillIndicatorId(DynamicObject content) {

        List<Long> indicatorIdList = new ArrayList<>(10);
        List<DynamicObject> indicatorEntryList = getIndicatorIdListByContent(content);
        for (DynamicObject indicatorEntry : indicatorEntryList) {
            Long indicatorId = indicatorEntry.getLong("id");
            boolean isRequired = indicatorEntry.getBoolean("isrequired");
            if (isRequired) {
                indicatorIdList.add(indicatorId);
            }
        }
        return indicatorIdList;
    }

    /**
     * Works like mustFillIndicatorId, but keeps only required indicators whose area, looked up by
     * id in the content's areasubentry, carries the localized name of the scoring area.
     */
    public List<Long> calScoreMustFillIndIds(DynamicObject content) {

        List<Long> indicatorIdList = new ArrayList<>(10);
        List<DynamicObject> indicatorEntryList = getIndicatorIdListByContent(content);
        for (DynamicObject indicatorEntry : indicatorEntryList) {
            Long indicatorId = indicatorEntry.getLong("id");
            long areaId = indicatorEntry.getLong("area");
            // An area id not found in areasubentry leaves the name "", so that indicator is never
            // included.
            Optional<DynamicObject> first = content.getDynamicObjectCollection("areasubentry").stream().filter(area -> area.getLong("id") == areaId).findFirst();
            String areaName = "";
            if (first.isPresent()) {
                areaName = first.get().getString("areaname");
            }
            boolean isRequired = indicatorEntry.getBoolean("isrequired");
            // The match uses the resource string in the current language, so an area whose stored
            // name differs from that text is not counted.
            if (isRequired && HRStringUtils.equals(ResManager.loadKDString("记分区", "EvalOnlineValidService_0", "hrmp-bes-business", new Object[0]), areaName)) {
                indicatorIdList.add(indicatorId);
            }
        }
        return indicatorIdList;
    }

    /**
     * Linear search through all indicator entries. The Long argument is unboxed for the
     * comparison, so a null id throws; an id that is not found yields "".
     */
    @Override
    public String getIndicatorNameByContent(Long indicatorId, DynamicObject content) {
        List<DynamicObject> indicatorEntryList = getIndicatorIdListByContent(content);
        for (DynamicObject indicatorEntry : indicatorEntryList) {
            if (indicatorId == indicatorEntry.getLong("id")) {
                return indicatorEntry.getString("indicatorname");
            }
        }
        return "";
    }

    /**
     * Builds reason rules, keyed by indicator id, for indicators marked isresrequired.
     */
    @Override
    public Map<Long, List<String>> mustFillIndicatorIdOptName(DynamicObject content) {
        Map<Long, List<String>> indicatorIdOptNameMap = new HashMap<>(16);
        List<DynamicObject> indicatorEntryList = getIndicatorIdListByContent(content);
        for (DynamicObject indicatorEntry : indicatorEntryList) {

            String indicatorType = indicatorEntry.getString("indicatortype");
            Long indicatorId = indicatorEntry.getLong("id");
            boolean isResRequired = indicatorEntry.getBoolean("isresrequired");
            // Numeric indicators get a two-string range, and each bound falls back to the
            // indicator's own limit. Example: with needresscorebelow unset, minimum 0 and
            // needresscorehigh 80, the list is ["0", "80"].
            if(HRStringUtils.equals("C", indicatorType)) {
                if ( isResRequired ) {

                    List<String> scoreRange = new ArrayList<>(2);

                    BigDecimal needResScoreBelow = indicatorEntry.getBigDecimal("needresscorebelow");
                    BigDecimal needResScoreHigh = indicatorEntry.getBigDecimal("needresscorehigh");

                    BigDecimal minimum =  indicatorEntry.getBigDecimal("minimum");
                    BigDecimal maximum = indicatorEntry.getBigDecimal("maximum");

                    if (Objects.nonNull(needResScoreBelow)) {
                        scoreRange.add(needResScoreBelow.toString());
                    } else if(Objects.nonNull(minimum)) {
                        scoreRange.add(minimum.toString());
                    }
                    if (Objects.nonNull(needResScoreHigh)) {
                        scoreRange.add(needResScoreHigh.toString());
                    } else if (Objects.nonNull(maximum)) {
                        scoreRange.add(maximum.toString());
                    }
                    indicatorIdOptNameMap.put(indicatorId, scoreRange);
                }
            } else if (isResRequired) {

                // Choice and comment indicators collect the optsindicaseq values of options
                // flagged isneedresopt. An indicator with no such option gets no entry, so
                // tipIndicatorMust skips its reason check.
                List<String> needResOptNames = new ArrayList<>(10);
                // The option map for the whole content is fetched again for each such indicator; a
                // null map leaves the indicator without a rule.
                Map<Long, List<DynamicObject>> evalIndOptionByContent =
                    evalViewDomainService.getEvalIndOptionByContent(content);
                if(Objects.nonNull(evalIndOptionByContent)){
                    // The map must hold an option list for each of these indicators, since the
                    // list is iterated without a null check.
                    List<DynamicObject> optEntryList = evalIndOptionByContent.get(indicatorId);

                    for (DynamicObject optEntry : optEntryList) {
                        boolean isNeedResOpt = optEntry.getBoolean("isneedresopt");
                        if (isNeedResOpt) {
                            String optName = optEntry.getString("optsindicaseq");
                            needResOptNames.add(optName);
                        }
                    }
                    if(needResOptNames.size() != 0){
                        indicatorIdOptNameMap.put(indicatorId, needResOptNames);
                    }
                }
            }
        }

        return indicatorIdOptNameMap;
    }

    /**
     * Flattens the content's indicator groups into one list of indicator entries, in group order;
     * every indicator lookup in this class goes through it.
     */
    @Override
    public List<DynamicObject> getIndicatorIdListByContent(DynamicObject content) {

        List<Pair<String, List<DynamicObject>>> evalIndGroupByContent =
            evalViewDomainService.getEvalIndGroupByContent(content);
        List<DynamicObject> indicatorEntryList = new ArrayList<>(10);
        for (Pair<String, List<DynamicObject>> evalIndGroup : evalIndGroupByContent) {
            List<DynamicObject> evalIndList = evalIndGroup.getValue();
            indicatorEntryList.addAll(evalIndList);
        }
        return indicatorEntryList;
    }


    /**
     * Returns the evaluated-object entry ids this evaluator still has in the given content.
     * Ordinary evaluators get the object ids of their matching subtasks; anonymous kinds in
     * GNETASKANONTYPE get every object entry of the content.
     */
    @Override
    public List<Long> validEvalObjDel(LoginParamDTO loginParam, DynamicObject evalTask, DynamicObject content, String evaluatorEnum) {

        long evalTaskId = loginParam.getEvalTaskId();
        long contentId = content.getLong("id");
        // Person objects are read from objinfoperentryid; an evaledobjtype of "20" switches to the
        // organisation field.
        String evalObjString = "objinfoperentryid";
        String evalEdObjType = content.getString("evaledobjtype");
        if (HRStringUtils.equals("20", evalEdObjType)) {
            evalObjString = "objinfoorgentryid";
        }
        Long evaluatorId = loginParam.getEvaluatorId();
        // Evaluator filter, built the same way in each check below. Id type "0" matches the
        // evaluator id on the internal person field for type "1" or the outsider entry field for
        // type "2". Id type "1" matches evalorouttel and id type "2" matches accountanon against
        // the evaluator string. Any other combination leaves it null.
        QFilter evaluatorQFilter = null;
        String evaluatorIdType = loginParam.getEvaluatorIdType();
        String evaluatorType = loginParam.getEvaluatorType();
        if (HRStringUtils.equals(evaluatorIdType, "0")) {
            if (HRStringUtils.equals(evaluatorType, "1")) {
                evaluatorQFilter = new QFilter("evalinternalper", "=", evaluatorId);
            } else if (HRStringUtils.equals(evaluatorType, "2")) {
                evaluatorQFilter = new QFilter("evaloutsiderentryid", "=", evaluatorId);
            }
        } else if (HRStringUtils.equals(evaluatorIdType, "1")) {
            evaluatorQFilter = new QFilter("evalorouttel", "=", loginParam.getEvaluator());
        } else if (HRStringUtils.equals(evaluatorIdType, "2")) {
            evaluatorQFilter = new QFilter("accountanon", "=", loginParam.getEvaluator());
        }

        QFilter evalTaskQFilter = new QFilter("evaltask", "=", evalTaskId);
        QFilter contentIdQFilter = new QFilter("taskcontentid", "=", contentId);
        List<Long> subTaskEvalObjIdList = new ArrayList<>(10);
        // Only non-anonymous evaluators are looked up in bes_evalsubtask by their identity.
        if (!(EvalViewConstants.GNETASKANONTYPE.contains(evaluatorEnum))) {
            DynamicObject[] evalSubTasks =
                BES_EVALSUBTASK.loadDynamicObjectArray(new QFilter[]{evalTaskQFilter, evaluatorQFilter,
                    contentIdQFilter});
            // Copied into an effectively final local so that the lambda below can capture it.
            String finalEvalObjString = evalObjString;
            // With no subtasks, the initial empty list is returned.
            if (evalSubTasks.length != 0) {
                subTaskEvalObjIdList =
                    Arrays.stream(evalSubTasks).map(evalSubTask -> evalSubTask.getLong(finalEvalObjString))
                        .collect(Collectors.toList());
            }
        } else {
            // Anonymous kinds take the content's own object sub-entry, person or organisation
            // according to evaledobjtype.
            String taskObjEntryString = "objinfopersubentry";
            if (HRStringUtils.equals("20", evalEdObjType)) {
                taskObjEntryString = "objinfoorgsubentry";
            }
            subTaskEvalObjIdList = content.getDynamicObjectCollection(taskObjEntryString).stream()
                .map(objDy -> objDy.getLong("id")).collect(Collectors.toList());
        }

        return subTaskEvalObjIdList;
    }

    /**
     * Gives the same result as validEvalObjDel, except that the content id is read from the
     * contentid field rather than id, so the passed row must carry that field.
     */
    public List<Long> validEvalObjDelUpgrade(LoginParamDTO loginParam, DynamicObject evalTask, DynamicObject content, String evaluatorEnum) {

        long evalTaskId = loginParam.getEvalTaskId();
        long contentId = content.getLong("contentid");
        String evalObjString = "objinfoperentryid";
        String evalEdObjType = content.getString("evaledobjtype");
        if (HRStringUtils.equals("20", evalEdObjType)) {
            evalObjString = "objinfoorgentryid";
        }
        Long evaluatorId = loginParam.getEvaluatorId();
        QFilter evaluatorQFilter = null;
        String evaluatorIdType = loginParam.getEvaluatorIdType();
        String evaluatorType = loginParam.getEvaluatorType();
        if (HRStringUtils.equals(evaluatorIdType, "0")) {
            if (HRStringUtils.equals(evaluatorType, "1")) {
                evaluatorQFilter = new QFilter("evalinternalper", "=", evaluatorId);
            } else if (HRStringUtils.equals(evaluatorType, "2")) {
                evaluatorQFilter = new QFilter("evaloutsiderentryid", "=", evaluatorId);
            }
        } else if (HRStringUtils.equals(evaluatorIdType, "1")) {
            evaluatorQFilter = new QFilter("evalorouttel", "=", loginParam.getEvaluator());
        } else if (HRStringUtils.equals(evaluatorIdType, "2")) {
            evaluatorQFilter = new QFilter("accountanon", "=", loginParam.getEvaluator());
        }

        QFilter evalTaskQFilter = new QFilter("evaltask", "=", evalTaskId);
        QFilter contentIdQFilter = new QFilter("taskcontentid", "=", contentId);
        List<Long> subTaskEvalObjIdList = new ArrayList<>(10);
        if (!(EvalViewConstants.GNETASKANONTYPE.contains(evaluatorEnum))) {
            DynamicObject[] evalSubTasks =
                    BES_EVALSUBTASK.loadDynamicObjectArray(new QFilter[]{evalTaskQFilter, evaluatorQFilter,
                            contentIdQFilter});
            String finalEvalObjString = evalObjString;
            if (evalSubTasks.length != 0) {
                subTaskEvalObjIdList =
                        Arrays.stream(evalSubTasks).map(evalSubTask -> evalSubTask.getLong(finalEvalObjString))
                                .collect(Collectors.toList());
            }
        } else {
            String taskObjEntryString = "objinfopersubentry";
            if (HRStringUtils.equals("20", evalEdObjType)) {
                taskObjEntryString = "objinfoorgsubentry";
            }
            subTaskEvalObjIdList = content.getDynamicObjectCollection(taskObjEntryString).stream()
                    .map(objDy -> objDy.getLong("id")).collect(Collectors.toList());
        }

        return subTaskEvalObjIdList;
    }

    /**
     * Returns a localized message when the evaluator's assignment has gone, else "". Evaluator
     * kinds in GNETASKANONTYPE_MOD skip both checks.
     */
    @Override
    public String validEvaluatorDel(Long evalTaskId, Long contentId,
        LoginParamDTO loginParam, DynamicObject evalTask, String evaluatorEnum) {

        Long evaluatorId = loginParam.getEvaluatorId();
        QFilter evaluatorQFilter = null;
        String evaluatorIdType = loginParam.getEvaluatorIdType();
        String evaluatorType = loginParam.getEvaluatorType();
        if (HRStringUtils.equals(evaluatorIdType, "0")) {
            if (HRStringUtils.equals(evaluatorType, "1")) {
                evaluatorQFilter = new QFilter("evalinternalper", "=", evaluatorId);
            } else if (HRStringUtils.equals(evaluatorType, "2")) {
                evaluatorQFilter = new QFilter("evaloutsiderentryid", "=", evaluatorId);
            }
        } else if (HRStringUtils.equals(evaluatorIdType, "1")) {
            evaluatorQFilter = new QFilter("evalorouttel", "=", loginParam.getEvaluator());
        } else if (HRStringUtils.equals(evaluatorIdType, "2")) {
            evaluatorQFilter = new QFilter("accountanon", "=", loginParam.getEvaluator());
        }

        QFilter evalTaskQFilter = new QFilter("evaltask", "=", evalTaskId);

        if(!EvalViewConstants.GNETASKANONTYPE_MOD.contains(evaluatorEnum)) {
            // A no-login setting of "3" or "4", together with a non-empty evaluator number from
            // login, narrows both lookups to subtasks carrying that evaluator number.
            String noLoginSettingParam = EVAL_TASK_DOMAIN_SERVICE.getNoLoginSettingParam(evalTaskId, contentId);

            QFilter[] qFilters = new QFilter[]{evalTaskQFilter, evaluatorQFilter};
            if ((HRStringUtils.equals("3", noLoginSettingParam) || HRStringUtils.equals("4", noLoginSettingParam)) && HRStringUtils.isNotEmpty(loginParam.getEvalNum())) {
                String evalNum = loginParam.getEvalNum();
                QFilter evaluatorNumber = new QFilter("evaluatornumber", "=", evalNum);
                qFilters = new QFilter[]{evalTaskQFilter, evaluatorQFilter,evaluatorNumber};
            }

            DynamicObject[] evalSubTasks =
                    BES_EVALSUBTASK.loadDynamicObjectArray(qFilters);
            // With no subtask left in the task for this evaluator, the whole task counts as
            // withdrawn.
            if (Objects.isNull(evalSubTasks) || evalSubTasks.length == 0) {
                return ResManager.loadKDString("抱歉，您的评价任务已失效。", "EvalOnlineValidServiceImpl_0", "hrmp-bes-business", new Object[0]);
            }
            // The content-level lookup adds this content to the same filters. A missing subtask
            // for this content sends the evaluator on to the next content.
            QFilter contentIdQFilter = new QFilter("taskcontentid", "=", contentId);
            DynamicObject curEvalSubTask =
                    BES_EVALSUBTASK.loadDynamicObject(ArrayUtils.add(qFilters, contentIdQFilter));
            if (Objects.isNull(curEvalSubTask)) {
                return ResManager.loadKDString("抱歉，您当前的测评内容已失效，将进入下一套内容。", "EvalOnlineValidServiceImpl_5", "hrmp-bes-business", new Object[0]);
            }
        }
        return "";
    }

    /**
     * Checks, only for anonymous evaluator kinds, whether the evaluated object has reached its
     * evaluator limit in this content. Other kinds, and a limit of 0, give "".
     */
    @Override
    public String overEvaluatorMaxLimit(IFormView view, LoginParamDTO loginParam, Long evalObjEntryId, DynamicObject evalTask, DynamicObject content, String evaluatorEnum) {
        long evalTaskId = loginParam.getEvalTaskId();
        long contentId = content.getLong("id");

        QFilter evalTaskFilter = new QFilter("evaltask", "=", evalTaskId);
        QFilter contentFilter = new QFilter("taskcontentid", "=", contentId);
        // Only subtasks in status C or D count toward the limit.
        QFilter taskStatusFilter = new QFilter("taskstatus", "=", "C").or(new QFilter("taskstatus", "=", "D"));
        QFilter evalObjFilter = null;
        String evalEdObjType = content.getString("evaledobjtype");
        if ("10".equals(evalEdObjType)) {
            evalObjFilter = new QFilter("objinfoperentryid", "=", evalObjEntryId);
        } else if ("20".equals(evalEdObjType)) {
            evalObjFilter = new QFilter("objinfoorgentryid", "=", evalObjEntryId);
        }
        if (EvalViewConstants.GNETASKANONTYPE.contains(evaluatorEnum)) {

            Map<Long, Integer> evaluatorNumMaxMap = new HashMap<>(16);
            // Reloads the task to map each content entry id to its evaluatornummax, which is used
            // below to see whether other contents still have room.
            DynamicObjectCollection contentCollection = BES_EVALTASK.loadDynamicObject(new QFilter("id", "=", evalTask.getLong("id"))).getDynamicObjectCollection("contententryentity");
            for (DynamicObject dynamicObject : contentCollection) {
                Long contentIdOne = dynamicObject.getLong("id");
                int evaluatorNumMaxOne = dynamicObject.getInt("evaluatornummax");
                evaluatorNumMaxMap.put(contentIdOne, evaluatorNumMaxOne);
            }

            int evaluatorNumMax = 0;
            // Kind "7" takes the limit from the anonymous sub-entry whose body name equals the
            // login's body, and counts only subtasks with that body name. If several entries share
            // the name the last one wins; if none matches, the limit stays 0.
            if (HRStringUtils.equals(evaluatorEnum, "7")) {
                String evalBody = loginParam.getEvalBody();
                assert evalObjFilter != null;
                evalObjFilter.and(new QFilter("evalbodynameanon", "=", evalBody));
                DynamicObjectCollection evaluatorAnonSubEntry = content.getDynamicObjectCollection("evaluatoranonsubentry");
                for (DynamicObject evaluatorAnon : evaluatorAnonSubEntry) {
                    String evalBodyNameAnon = evaluatorAnon.getString("evalbodynameanon");
                    if (HRStringUtils.equals(evalBodyNameAnon, evalBody)){
                        evaluatorNumMax = evaluatorAnon.getInt("participantnumber");
                    }
                }
            } else {
                evaluatorNumMax = content.getInt("evaluatornummax");
            }

            String responseMode = evalTask.getString("responsemode");


            // Example: a limit of 5 and five C or D subtasks for this task, content and object
            // give a count of 5, which equals the limit and triggers a message; a count of 4 gives
            // "".
            int curConEvaluateCount =
                    BES_EVALSUBTASK.count("bes_evalsubtask", new QFilter[]{evalTaskFilter,
                            contentFilter, taskStatusFilter, evalObjFilter});

            Map<Long, Pair<String, String>> evalObjListMap =
                    EVAL_VIEW_CACHE_SERVICE.getObjInfoCacheByContent(view, content.getString("contentname"));

            // The object must be in the view cache for this content, since the pair is read
            // directly; the name is wrapped in quotes for the message.
            String evalObjName = "\"" + evalObjListMap.get(evalObjEntryId).getKey() + "\"";

            // A limit of 0 means no limit. This check comes after the cache lookup, so that lookup
            // still runs.
            if (evaluatorNumMax == 0) {
                return "";
            }
            DynamicObject evalTaskWithAllContent = evalViewDomainService.getEvalTaskWithAllContent(evalTaskId);
            List<DynamicObject> contentByTask = evalViewDomainService.getContentByTask(evalTaskWithAllContent, null);

            //查询任务下已完成或已作废的子任务，用于统计其他测评内容的评价数量
            DynamicObject[] evalSubtaskDynamicObjects =
                    BES_EVALSUBTASK.loadDynamicObjectArray(new QFilter[]{evalTaskFilter,
                            taskStatusFilter});
            // Only an exact match between the count and the limit blocks submission here.
            if (evaluatorNumMax == curConEvaluateCount) {
                // For kind "1", the evaluator is sent to another content if any other content has
                // no limit (0) or a count different from its limit; otherwise submission is refused
                // outright.
                if (HRStringUtils.equals("1", evaluatorEnum)) {
                    for (Map.Entry<Long, Integer> contentLimitEntry : evaluatorNumMaxMap.entrySet()) {
                        Long otherContentId = contentLimitEntry.getKey();
                        DynamicObject otherContent = contentByTask.stream()
                                .filter(a -> a.getLong("id") == otherContentId).findFirst().get();
                        String otherEvalObjType = otherContent.getString("evaledobjtype");
                        List<DynamicObject> evalObjList = evalViewDomainService.getEvalObjByEntryId(otherContent, null);
                        // Each other content is judged only by the C or D count of its first
                        // evaluated object, compared with that content's limit.
                        long otherObjId = evalObjList.get(0).getLong("id");
                        String field;
                        if (HRStringUtils.equals(otherEvalObjType, "10")) {
                            field = "objinfoperentryid";
                        } else {
                            field = "objinfoorgentryid";
                        }
                        Integer otherEvaluatorNumMax = contentLimitEntry.getValue();
                        // Example: current content A is full, and content B has a limit of 2 with
                        // one subtask for its first object. Since 2 differs from 1 and B is not A,
                        // the next-content message is returned.
                        long otherCount = Arrays.stream(evalSubtaskDynamicObjects)
                                .filter(a -> a.getLong("taskcontentid") == otherContentId)
                                .filter(a -> a.getLong(field) == otherObjId)
                                .count();
                        if ((otherEvaluatorNumMax == 0 || otherEvaluatorNumMax != otherCount) && contentId !=otherContentId) {
                            return ResManager.loadKDString("抱歉，当前测评内容的评价者人数已达上限，点击我知道了将进入下一套内容。", "EvalOnlineValidServiceImpl_6", "hrmp-bes-business", new Object[0]);
                        }
                    }
                    // Reached when every other content has a count equal to its nonzero limit, or is
                    // the current content.
                    return ResManager.loadKDString("抱歉，评价者人数已达上限，不可提交。", "EvalOnlineValidServiceImpl_3", "hrmp-bes-business", new Object[0]);
                }
                if (HRStringUtils.equals("1", responseMode) &&
                        !(EvalViewConstants.GNETASKANONTYPE.contains(evaluatorEnum))) {
                    return String.format(ResManager.loadKDString("抱歉，%s的评价者人数已达上限，不可再提交。", "EvalOnlineValidServiceImpl_4", "hrmp-bes-business", new Object[0]), evalObjName);
                }
                return ResManager.loadKDString("抱歉，评价者人数已达上限，不可提交。", "EvalOnlineValidServiceImpl_3", "hrmp-bes-business", new Object[0]);
            }
        }

        return "";
    }

    /**
     * Returns a tip when the result being submitted has already been completed, else "". Anonymous
     * kinds always get "".
     */
    @Override
    public String mutuallyRepeat(LoginParamDTO loginParam, List<Long> evalObjList, DynamicObject evalTask, DynamicObject content, String evaluatorEnum) {
        String subTaskFinishTipString = "";
        long evalTaskId = loginParam.getEvalTaskId();
        long contentId = content.getLong("id");

        QFilter evalTaskFilter = new QFilter("evaltask", "=", evalTaskId);
        QFilter contentFilter = new QFilter("taskcontentid", "=", contentId);
        QFilter evalObjFilter = null;

        Long evaluatorId = loginParam.getEvaluatorId();
        QFilter evaluatorQFilter = null;

        String evalEdObjType = content.getString("evaledobjtype");
        if ("10".equals(evalEdObjType)) {
            // Objects are matched with "in", so a match on any one of the listed objects is
            // enough.
            evalObjFilter = new QFilter("objinfoperentryid", "in", evalObjList);
        } else if ("20".equals(evalEdObjType)) {
            evalObjFilter = new QFilter("objinfoorgentryid", "in", evalObjList);
        }
        if (EvalViewConstants.GNETASKANONTYPE.contains(evaluatorEnum)) {
            return "";
        }
        String responseMode = evalTask.getString("responsemode");
        // Response mode "2" starts from the completed tip, which is returned unless the
        // open-subtask check below finds a match.
        if (HRStringUtils.equals("2", responseMode)) {
            subTaskFinishTipString = ResManager.loadKDString("当前评价已被完成，关闭弹窗或刷新界面可查看已有结果。", "EvalOnlineValidServiceImpl_2", "hrmp-bes-business", new Object[0]);
        }
        String evaluatorIdType = loginParam.getEvaluatorIdType();
        String evaluatorType = loginParam.getEvaluatorType();
        if (HRStringUtils.equals(evaluatorIdType, "0")) {
            if (HRStringUtils.equals(evaluatorType, "1")) {
                evaluatorQFilter = new QFilter("evalinternalper", "=", evaluatorId);
            } else if (HRStringUtils.equals(evaluatorType, "2")) {
                evaluatorQFilter = new QFilter("evaloutsiderentryid", "=", evaluatorId);
            }
        } else if (HRStringUtils.equals(evaluatorIdType, "1")) {
            evaluatorQFilter = new QFilter("evalorouttel", "=", loginParam.getEvaluator());
        } else if (HRStringUtils.equals(evaluatorIdType, "2")) {
            evaluatorQFilter = new QFilter("accountanon", "=", loginParam.getEvaluator());
        }

        // In mode "1", an existing subtask in status C or D for this evaluator, content and any
        // listed object gives the object-level tip.
        if (HRStringUtils.equals("1", responseMode)) {
            QFilter taskStatusFilter = new QFilter("taskstatus", "in", new String[] {"C", "D"});
            boolean exists = BES_EVALSUBTASK.isExists(new QFilter[]{evalTaskFilter,
                    contentFilter, evaluatorQFilter, evalObjFilter, taskStatusFilter});
            if (exists) {
                subTaskFinishTipString = ResManager.loadKDString("当前被测评对象的评价已被完成，关闭弹窗或刷新界面可查看已有结果。", "EvalOnlineValidServiceImpl_1", "hrmp-bes-business", new Object[0]);
            }
        } else {
            // In other modes, an open subtask (status outside C and D) for the same evaluator,
            // content and objects clears the tip. For mode "2" the tip is therefore returned only
            // when no such open subtask exists.
            QFilter taskStatusFilter = new QFilter("taskstatus", "not in", new String[] {"C", "D"});
            boolean exists = BES_EVALSUBTASK.isExists(new QFilter[]{evalTaskFilter,
                    contentFilter, evaluatorQFilter, evalObjFilter, taskStatusFilter});
            if (exists) {
                subTaskFinishTipString = "";
            }
        }



        return subTaskFinishTipString;
    }

    /**
     * 根据任务整任务提交进行校验
     */
    public String validCommitAllByEvalTask(IFormView view, Long evalTaskId, Long contentId,
                                           LoginParamDTO loginParam, String evaluatorEnum) {

        // Whole-task check with three stages: the evaluator still has subtasks in the task, every
        // content the view offers still has one of them, and every evaluated object in each
        // content is still assigned. The first failing stage returns its message, and "" means all
        // passed; kinds in GNETASKANONTYPE_MOD skip all of it.
        Long evaluatorId = loginParam.getEvaluatorId();
        QFilter evaluatorQFilter = null;
        String evaluatorIdType = loginParam.getEvaluatorIdType();
        String evaluatorType = loginParam.getEvaluatorType();
        if (HRStringUtils.equals(evaluatorIdType, "0")) {
            if (HRStringUtils.equals(evaluatorType, "1")) {
                evaluatorQFilter = new QFilter("evalinternalper", "=", evaluatorId);
            } else if (HRStringUtils.equals(evaluatorType, "2")) {
                evaluatorQFilter = new QFilter("evaloutsiderentryid", "=", evaluatorId);
            }
        } else if (HRStringUtils.equals(evaluatorIdType, "1")) {
            evaluatorQFilter = new QFilter("evalorouttel", "=", loginParam.getEvaluator());
        } else if (HRStringUtils.equals(evaluatorIdType, "2")) {
            evaluatorQFilter = new QFilter("accountanon", "=", loginParam.getEvaluator());
        }

        QFilter evalTaskQFilter = new QFilter("evaltask", "=", evalTaskId);

        if(!EvalViewConstants.GNETASKANONTYPE_MOD.contains(evaluatorEnum)) {
            // contentId is used only to read the no-login setting; the subtask query below covers
            // every content of the task.
            String noLoginSettingParam = EVAL_TASK_DOMAIN_SERVICE.getNoLoginSettingParam(evalTaskId, contentId);

            QFilter[] qFilters = new QFilter[]{evalTaskQFilter, evaluatorQFilter};

            // One query loads all of the evaluator's subtasks in the task; the later stages filter
            // this list in memory.
            DynamicObject[] evalSubTasks =
                    BES_EVALSUBTASK.loadDynamicObjectArray(qFilters);
            //测评任务
            DynamicObject evalTask = evalViewDomainService.getEvalTaskWithAllContent(evalTaskId);
            //可填报内容列表
            List<DynamicObject> evalContentList = EVAL_ONLINE_VIEW_GET_DTO_SERVICE.getEvalAllContentByTask(view);
            //子任务列表
            List<DynamicObject> evalSubTaskList = Arrays.stream(evalSubTasks).collect(Collectors.toList());

            // Under no-login setting "3" or "4" with an evaluator number, only subtasks carrying
            // that number are kept, the same narrowing validEvaluatorDel applies in its query.
            if ((HRStringUtils.equals("3", noLoginSettingParam) || HRStringUtils.equals("4", noLoginSettingParam)) && HRStringUtils.isNotEmpty(loginParam.getEvalNum())) {
                String evalNum = loginParam.getEvalNum();
                evalSubTaskList = evalSubTaskList.stream().filter(dy -> dy.getString("evaluatornumber").equals(evalNum)).collect(Collectors.toList());
            }


            if (evalSubTaskList.size() == 0) {
                return ResManager.loadKDString("抱歉，您的评价任务已失效。", "EvalOnlineValidServiceImpl_0", "hrmp-bes-business", new Object[0]);
            }
            //校验是否有被删除的测评内容
            List<String> errorMsgList = new ArrayList<>(10);
            // A view content with no subtask whose taskcontentid string equals the content's id is
            // named as withdrawn. All such names are joined with "、" into one message.
            for (int num = 0; num < evalContentList.size(); num++) {
                int finalNum = num;
                List<DynamicObject> curEvalSubTask =
                        evalSubTaskList.stream()
                                .filter(dy -> dy.getString("taskcontentid").equals(evalContentList.get(finalNum).getString("id"))).collect(Collectors.toList());
                if (curEvalSubTask.size() == 0) {
                    errorMsgList.add("“" + evalContentList.get(num).getLocaleString("contentname") + "”");
                }
            }
            if (errorMsgList.size() != 0) {
                String evalDelTip = String.join("、", errorMsgList);
                return String.format(ResManager.loadKDString("抱歉，您的测评内容%s已失效。", "EvalOnlineValidServiceImpl_7", "hrmp-bes-business", new Object[0]), evalDelTip);
            }
            String validTipString = "";
            //校验被评价对象被删除
            List<String> evalEvalObjDelTipList = new ArrayList<>(10);
            // Object stage, run only when every content still has subtasks; contents not found in
            // the task's content entries are skipped.
            for (int num = 0; num < evalContentList.size(); num++) {
                List<Long> evalSubTaskEvalObjIds = new ArrayList<>(10);
                //查找当前数据中的测评内容
                int finalNum = num;
                DynamicObject content = evalTask.getDynamicObjectCollection("contententryentity").stream()
                        .filter(dy -> dy.getString("id").equals(evalContentList.get(finalNum).getString("id"))).findFirst().orElse(null);
                if (content != null) {
                    String evalEdObjType = content.getString("evaledobjtype");
                    // Same rule as validEvalObjDel: non-anonymous evaluators use the object ids
                    // from this content's subtasks, and anonymous kinds use the content's object
                    // sub-entry.
                    if (!(EvalViewConstants.GNETASKANONTYPE.contains(evaluatorEnum))) {
                        List<DynamicObject> curEvalSubTask =
                                evalSubTaskList.stream()
                                        .filter(dy -> dy.getString("taskcontentid").equals(evalContentList.get(finalNum).getString("id"))).collect(Collectors.toList());

                        String evalObjString = "objinfoperentryid";
                        if (HRStringUtils.equals("20", evalEdObjType)) {
                            evalObjString = "objinfoorgentryid";
                        }
                        String finalEvalObjString = evalObjString;
                        if (evalSubTasks.length != 0) {
                            evalSubTaskEvalObjIds =
                                    curEvalSubTask.stream().map(evalSubTask -> evalSubTask.getLong(finalEvalObjString))
                                            .collect(Collectors.toList());
                        }
                    } else {
                        String taskObjEntryString = "objinfopersubentry";
                        if (HRStringUtils.equals("20", evalEdObjType)) {
                            taskObjEntryString = "objinfoorgsubentry";
                        }
                        evalSubTaskEvalObjIds = content.getDynamicObjectCollection(taskObjEntryString).stream()
                                .map(objDy -> objDy.getLong("id")).collect(Collectors.toList());
                    }
                    // Cached objects for the content map each id to a pair of display name and a
                    // second value. Any cached object missing from the assigned ids is reported as
                    // removed, so when no ids were assigned, every cached object is reported.
                    Map<Long, Pair<String, String>> evalObjListMap =
                            EVAL_VIEW_CACHE_SERVICE.getObjInfoCacheByContent(view, content.getString("contentname"));

                    List<String> evalMulEvalObjDelTipList = new ArrayList<>(10);
                    //查找相同的被评价对象名称
                    List<String> sameEvalObjName = new ArrayList<>(10);
                    //创建一个Map，用于保存被评价对象的名称及其出现次数
                    Map<String, Integer> evalObjNameCountMap = new HashMap<>(16);
                    //遍历评价对象列表，统计相同评价对象名称出现的次数
                    for (Map.Entry<Long, Pair<String, String>> evalObjEntry : evalObjListMap.entrySet()) {
                        String evalObjName = evalObjEntry.getValue().getKey();
                        // Counts display names so that names shared by several objects can be told
                        // apart below.
                        evalObjNameCountMap.put(evalObjName, evalObjNameCountMap.getOrDefault(evalObjName, 0) + 1);
                    }
                    //得到所有出现多次的评价对象名称
                    sameEvalObjName.addAll(evalObjNameCountMap.entrySet().stream().filter(entry -> entry.getValue() > 1)
                            .map(Map.Entry::getKey).collect(Collectors.toList()));
                    //遍历评价对象列表，查找被删除的评价对象信息
                    for (Map.Entry<Long, Pair<String, String>> evalObjEntry : evalObjListMap.entrySet()) {
                        if (evalSubTaskEvalObjIds.size() != 0 &&
                                evalSubTaskEvalObjIds.contains(evalObjEntry.getKey())) {
                            continue;
                        }
                        String evalMulEvalObjDelName = evalObjEntry.getValue().getKey();
                        if (sameEvalObjName.contains(evalMulEvalObjDelName)) {
                            // Example: with cache {1:(X,"001"), 2:(X,"002"), 3:(Y,"003")} and
                            // assigned ids [1], X occurs twice, so object 2 is listed as “X002”
                            // while object 3 is listed as “Y”.
                            evalMulEvalObjDelName = evalMulEvalObjDelName + evalObjEntry.getValue().getValue();
                        }
                        evalMulEvalObjDelTipList.add("“" + evalMulEvalObjDelName + "”");
                    }
                    //如果有被删除的评价对象，将其拼接成字符串并添加到提示信息列表中
                    if (evalMulEvalObjDelTipList.size() != 0) {
                        String evalMulEvalObjDelTip = String.join("、", evalMulEvalObjDelTipList);
                        // Adds one line per content: the content name, a colon and the quoted
                        // names joined with "、". The lines are joined with "\r\n" below.
                        evalEvalObjDelTipList.add(content.getString("contentname") + ":" + evalMulEvalObjDelTip);
                    }
                }
            }
            //如果有提示信息，将其拼接成字符串并返回
            if (evalEvalObjDelTipList.size() != 0) {
                String evalEvalStr = String.join("\r\n", evalEvalObjDelTipList);
                validTipString = String.format(ResManager.loadKDString("%s已在当前测评任务中移除，关闭弹窗继续对其他对象进行评价。", "EvalTaskComValidatorService_5", "hrmp-bes-business", new Object[0]), evalEvalStr);
            }
            // Stays "" when no content lost any object.
            return validTipString;
        }

        return "";
    }
}
