/*
 * Builds evaluation data for the online evaluation form from the form's current model rather than
 * the database. The contententryentity rows supply the evaluation contents, which
 * EvalOnlineHelper.evalContentConvertDOList turns into content objects, and the evaltask field
 * supplies the task. Other methods take the content selected in concombo and derive the evaluator
 * type or the no-login setting from it. Result sub-entries are turned into ResultObjectDTO lists
 * keyed by evaluated-object id, and total scores are written back into the view. setResultObjDTO
 * converts its content again on every call, so every DTO built repeats that lookup.
 */
package kd.hrmp.bes.business.domain.evalonline;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.constants.eval.EvalViewConstants;
import kd.hrmp.bes.common.dto.EvalOnlineDTO;
import kd.hrmp.bes.common.dto.ResultObjectDTO;
import kd.hrmp.bes.common.enums.EvaluatorTypeEnum;
import kd.hrmp.bes.common.utils.BesSerializationUtils;

public class EvalOnlineViewDateModelService implements EvalViewConstants {
    /**
     * Used only to create an empty bes_evaltask object that receives a copy of the form's task.
     */
    private static final HRBaseServiceHelper BES_EVALTASK_HELPER = new HRBaseServiceHelper("bes_evaltask");
    private static final EvalOnlineHelper EVAL_ONLINE_HELPER = new EvalOnlineHelper();
    private static final Log LOGGER = LogFactory.getLog(EvalOnlineViewDateModelService.class);

    public List<EvalOnlineDTO> getEvalOnlineDTOListPageCache(IFormView view) {
        List<EvalOnlineDTO> evalOnlineDTOList = new ArrayList<>(0);
        // The list is stored serialized under evalonlinedto; a missing or empty entry gives an
        // empty list, never null.
        String pageCache = view.getPageCache().get("evalonlinedto");
        if (HRStringUtils.isNotEmpty(pageCache)) {
            evalOnlineDTOList = BesSerializationUtils.deserialize(pageCache, new TypeReference<List<EvalOnlineDTO>>() {
            });
        }
        return evalOnlineDTOList;
    }

    /**
     * @return 获取被评内容详情的子实体，用户更新子实体信息
     */
    public List<DynamicObject> getEvalAllContentByTask(IFormView view) {
        DynamicObjectCollection evalContentDy = view.getModel().getDataEntity(true).getDynamicObjectCollection("contententryentity");
        // Collects every contentid in row order, so the helper converts all contents of the form.
        List<Long> contentIdList = evalContentDy.stream().map(evalContent -> evalContent.getLong("contentid")).collect(Collectors.toList());
        List<DynamicObject> newContentList = EVAL_ONLINE_HELPER.evalContentConvertDOList(contentIdList, evalContentDy);
        return newContentList;
    }

    public DynamicObject getEvalContentDoById(IFormView view,Long evalContentId) {
        DynamicObjectCollection evalContentDy = view.getModel().getDataEntity(true).getDynamicObjectCollection("contententryentity");
        // findFirst().get() throws NoSuchElementException when no row has this contentid. The
        // match uses Object.equals against a Long, so the stored value must be a Long of the same
        // value. The row returned is the model's own row, not a converted copy.
        DynamicObject contentDo = evalContentDy.stream().filter(evalContent -> evalContent.get("contentid").equals(evalContentId)).findFirst().get();
        return contentDo;
    }

    /**
     * @return 返回当次评估任务DO对象，以及所有子内容
     */
    public DynamicObject getEvalTaskWithAllContent(IFormView view) {
        DynamicObject evalTask = view.getModel().getDataEntity().getDynamicObject("evaltask");

        // A new task object is filled by copying the form's task, and id is then set explicitly,
        // so the result carries the same id as the form's task.
        DynamicObject newEvalTask = BES_EVALTASK_HELPER.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(evalTask, newEvalTask);
        newEvalTask.set("id", evalTask.getLong("id"));

        DynamicObjectCollection evalContentDy = view.getModel().getDataEntity(true).getDynamicObjectCollection("contententryentity");
        List<Long> contentIdList = evalContentDy.stream().map(evalContent -> evalContent.getLong("contentid")).collect(Collectors.toList());
        List<DynamicObject> newContentList = EVAL_ONLINE_HELPER.evalContentConvertDOList(contentIdList, evalContentDy);

        // A new collection holds the converted contents and becomes the copy's contententryentity.
        DynamicObjectCollection newContentDy = new DynamicObjectCollection();
        newContentDy.addAll(newContentList);
        newEvalTask.set("contententryentity", newContentDy);
        return newEvalTask;
    }

    /**
     * @return 返回当次评估任务DO对象，以及指定的某一个子内容
     */
    public DynamicObject getEvalTaskWithContent(IFormView view, Long contentId) {
        DynamicObject evalTask = view.getModel().getDataEntity().getDynamicObject("evaltask");

        DynamicObject newEvalTask = BES_EVALTASK_HELPER.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(evalTask, newEvalTask);
        newEvalTask.set("id", evalTask.getLong("id"));

        DynamicObjectCollection evalContentDy = view.getModel().getDataEntity(true).getDynamicObjectCollection("contententryentity");
        // Only the single requested content is converted, so the returned task carries just that
        // one entry.
        List<DynamicObject> newContentList = EVAL_ONLINE_HELPER.evalContentConvertDOList(Collections.singletonList(contentId), evalContentDy);

        DynamicObjectCollection newContentDy = new DynamicObjectCollection();
        newContentDy.addAll(newContentList);
        newEvalTask.set("contententryentity", newContentDy);
        return newEvalTask;
    }

    public DynamicObject getEvalContentById(IFormView view, Long contentId) {
        DynamicObjectCollection contentEntity = view.getModel().getDataEntity(true).getDynamicObjectCollection("contententryentity");
        List<DynamicObject> newContentList = EVAL_ONLINE_HELPER.evalContentConvertDOList(Collections.singletonList(contentId), contentEntity);
        // get(0) needs the helper to return at least one object for the id; an empty list throws
        // IndexOutOfBoundsException.
        return newContentList.get(0);
    }

    public List<DynamicObject> getEvalContentByIds(IFormView view, List<Long> contentIds) {
        DynamicObjectCollection contentEntity = view.getModel().getDataEntity(true).getDynamicObjectCollection("contententryentity");
        List<DynamicObject> newContentList = EVAL_ONLINE_HELPER.evalContentConvertDOList(contentIds, contentEntity);
        return newContentList;
    }

    public EvaluatorTypeEnum getEvaluatorTypeEnumByTask(IFormView view) {
        // concombo holds the selected content id as text; Long.parseLong throws
        // NumberFormatException if the value is empty or not numeric.
        Long evalContentId = Long.parseLong(view.getModel().getDataEntity().getString("concombo"));
        DynamicObject evalTask = view.getModel().getDataEntity().getDynamicObject("evaltask");
        DynamicObject evalTaskContentOrigin = getEvalContentById(view, evalContentId);
        EvaluatorTypeEnum evaluatorTypeEnum = null;
        String realAnonymous = evalTask.getString("realorcryptonym");
        String evalMainBody = evalTaskContentOrigin.getString("evalmainbody");
        String specificEvaluator = evalTaskContentOrigin.getString("specificevaluator");

        // Decision table: realorcryptonym "1" leads to REAL_* types and "2" to ANON_* types.
        // specificevaluator "20" alone picks the NO_EVALUATOR type, while "10" also needs
        // evalmainbody and, for "2", anonmode. Example: "2", "10", anonmode "20", evalmainbody
        // "10" gives ANON_MAIN_BODY. Any other combination of codes leaves the result null, so
        // callers must handle null.
        if ("1".equals(realAnonymous)) {
            if ("10".equals(specificEvaluator)) {
                if ("10".equals(evalMainBody)) {
                    evaluatorTypeEnum = EvaluatorTypeEnum.REAL_USER_MAIN_BODY;
                }
                if ("20".equals(evalMainBody)) {
                    evaluatorTypeEnum = EvaluatorTypeEnum.REAL_USER_NO_MAIN_BODY;
                }
            }
            if ("20".equals(specificEvaluator)) {
                evaluatorTypeEnum = EvaluatorTypeEnum.REAL_NO_EVALUATOR;
            }
        } else if ("2".equals(realAnonymous)) {
            if ("10".equals(specificEvaluator)) {
                String anonMode = evalTaskContentOrigin.getString("anonmode");
                if ("10".equals(anonMode)) {
                    if ("10".equals(evalMainBody)) {
                        evaluatorTypeEnum = EvaluatorTypeEnum.ANON_ACCOUNT_MAIN_BODY;
                    }
                    if ("20".equals(evalMainBody)) {
                        evaluatorTypeEnum = EvaluatorTypeEnum.ANON_ACCOUNT_NO_MAIN_BODY;
                    }
                }
                if ("20".equals(anonMode)) {
                    if ("10".equals(evalMainBody)) {
                        evaluatorTypeEnum = EvaluatorTypeEnum.ANON_MAIN_BODY;
                    }
                    if ("20".equals(evalMainBody)) {
                        evaluatorTypeEnum = EvaluatorTypeEnum.ANON_NO_MAIN_BODY;
                    }
                }
            }
            if ("20".equals(specificEvaluator)) {
                evaluatorTypeEnum = EvaluatorTypeEnum.ANON_NO_EVALUATOR;
            }
        }
        return evaluatorTypeEnum;
    }

    public String getNoLoginSettingParam(IFormView view) {
        DynamicObject evalTask = view.getModel().getDataEntity().getDynamicObject("evaltask");
        Long evalContentId = Long.parseLong(view.getModel().getDataEntity().getString("concombo"));
        DynamicObject evalTaskContentOrigin = this.getEvalContentById(view, evalContentId);
        String realAnon = evalTask.getString("realorcryptonym");
        String specificEvaluator = evalTaskContentOrigin.getString("specificevaluator");
        String anonMode = evalTaskContentOrigin.getString("anonmode");
        // nologinsetting is returned only for realorcryptonym "2", specificevaluator "10" and
        // anonmode "20", the same codes that yield ANON_MAIN_BODY or ANON_NO_MAIN_BODY above;
        // every other case returns an empty string.
        if ("2".equals(realAnon) && "10".equals(specificEvaluator) && "20".equals(anonMode)) {
            return evalTaskContentOrigin.getString("nologinsetting");
        }
        return "";
    }

    public void setResultObjDTO(Long evalContentId, DynamicObject dynObj, ResultObjectDTO evalResultDTO, IFormView view) {
        DynamicObject evalContent = this.getEvalContentById(view, evalContentId);
        String cordScoreString = evalContent.getString("indicatorevaltype");
        // Any indicatorevaltype other than "10" counts as scoring by option, which makes
        // isCordScore true.
        boolean isCordScore = !HRStringUtils.equals("10", cordScoreString);
        long indicatorId = dynObj.getLong("evalindicatorentryid");
        evalResultDTO.setIndicatorId(dynObj.getLong("evalindicatorentryid"));
        String indicatorType = dynObj.getString("indicatortype");
        evalResultDTO.setIndicatorType(indicatorType);
        String indicatorClassify = dynObj.getString("indicatorclassify");
        evalResultDTO.setIndicatorClassify(indicatorClassify);
        String selectBox = dynObj.getString("singlechoice");

        evalResultDTO.setSingleChoice(selectBox);
        evalResultDTO.setMultipleChoice(dynObj.getString("multiplechoice"));
        LOGGER.info("EvalOnlineViewDateModelService indicatorType is :{},isCordScore is:{}", indicatorType, isCordScore);
        // For indicator type "A" with option scoring, the numeric value is the optscore of the
        // optsubentry row whose indicator equals this result's indicator id and whose
        // optsindicaseq equals the stored singlechoice. Example: singlechoice "2" takes the score
        // of that indicator's option "2". If no row matches, numerical stays unset, and if several
        // match, the last one wins. In every other case numerical is copied from the result row.
        if (HRStringUtils.equals("A", indicatorType) && isCordScore) {
            DynamicObjectCollection optSubEntry = evalContent.getDynamicObjectCollection("optsubentry");
            for (DynamicObject optDynamicObject : optSubEntry) {
                optDynamicObject.getString("optsindicaseq");
                if (optDynamicObject.getLong("indicator") == indicatorId && HRStringUtils.equals(optDynamicObject.getString("optsindicaseq"), selectBox)) {
                    evalResultDTO.setNumerical(optDynamicObject.getBigDecimal("optscore"));
                }
            }
        } else {
            evalResultDTO.setNumerical(dynObj.getBigDecimal("numerical"));
        }
        String evaluate = dynObj.getString("shortanswer");
        evalResultDTO.setEvaluate(evaluate);
        String reason = dynObj.getString("reason");
        evalResultDTO.setReason(reason);
    }

    public Map<Long, List<ResultObjectDTO>> getCacheResultObjectDTOMap(IFormView view, Long contentId) {
        LOGGER.info("EvalOnlineViewDateModelService getCacheResultObjectDTOMap contentId is FFF:{}", contentId);
        Map<Long, List<ResultObjectDTO>> objSaveDy = new HashMap<>(1);
        // contentId must match a content row, or getEvalContentDoById throws.
        DynamicObject currentContent = this.getEvalContentDoById(view, contentId);
        DynamicObjectCollection objsubentryentity = currentContent.getDynamicObjectCollection("objsubentryentity");
        LOGGER.info("EvalOnlineViewDateModelService getCacheResultObjectDTOMap objsubentryentity size is FFF:{}", objsubentryentity.size());
        DynamicObjectCollection resultsubentryentity = currentContent.getDynamicObjectCollection("resultsubentryentity");
        /*
          1.读取内容子实体内所有被评对象子实体
          2.读取内容子中评估结果实体，并以该被评对象的ID作为过滤条件，放入map缓存
         */
        for (DynamicObject objSubObj : objsubentryentity) {
            Long objId = objSubObj.getLong("evalobjid");
            // A result belongs to an object when its unicode starts with the object id's decimal
            // text. This is a prefix test: for object 12, any unicode beginning with "12",
            // "123..." included, is matched.
            List<DynamicObject> resultSubEntryList = resultsubentryentity.stream()
                    .filter(resultSubObj -> resultSubObj.getString("unicode").startsWith(String.valueOf(objId)))
                    .collect(Collectors.toList());

            // The capacity is sized to all results of the content; it only affects allocation, not
            // content.
            List<ResultObjectDTO> result = new ArrayList<>(resultsubentryentity.size());
            for (DynamicObject resultSub : resultSubEntryList) {
                ResultObjectDTO evalResultDTO = new ResultObjectDTO();
                this.setResultObjDTO(contentId, resultSub, evalResultDTO, view);
                result.add(evalResultDTO);
            }
            // Every evaluated object gets an entry, holding an empty list when none of its results
            // match.
            objSaveDy.put(objId, result);
        }
        return objSaveDy;
    }

    public Map<Long, List<ResultObjectDTO>> getCacheResultObjectDTOMap(IFormView view, Long contentId, Long objId) {
        // Same grouping as the overload above but for one object. The map always holds exactly
        // objId, even if that id has no row in objsubentryentity.
        Map<Long, List<ResultObjectDTO>> objSaveDy = new HashMap<>(1);
        DynamicObject currentContent = this.getEvalContentDoById(view, contentId);
        DynamicObjectCollection resultsubentryentity = currentContent.getDynamicObjectCollection("resultsubentryentity");
        List<DynamicObject> resultSubEntryList = resultsubentryentity.stream()
                .filter(resultSubObj -> resultSubObj.getString("unicode").startsWith(String.valueOf(objId)))
                .collect(Collectors.toList());

        List<ResultObjectDTO> result = new ArrayList<>(resultsubentryentity.size());
        for (DynamicObject resultSub : resultSubEntryList) {
            ResultObjectDTO evalResultDTO = new ResultObjectDTO();
            this.setResultObjDTO(contentId, resultSub, evalResultDTO, view);
            result.add(evalResultDTO);
        }
        objSaveDy.put(objId, result);
        return objSaveDy;
    }

    /**
     * 根据被评内容id及指标id获取数据
     *
     * @param view
     * @param contentId
     * @param indicatorIds 过滤条件
     * @return
     */
    public Map<Long, List<ResultObjectDTO>> getCacheResultObjectDTOMapByIndicator(IFormView view, Long contentId, List<Long> indicatorIds) {
        Map<Long, List<ResultObjectDTO>> objSaveDy = new HashMap<>(1);
        DynamicObject currentContent = this.getEvalContentDoById(view, contentId);
        DynamicObjectCollection objsubentryentity = currentContent.getDynamicObjectCollection("objsubentryentity");
        DynamicObjectCollection resultsubentryentity = currentContent.getDynamicObjectCollection("resultsubentryentity");
        // Results are first narrowed to the given indicator entry ids, then grouped per object by
        // the same unicode prefix test; an empty indicatorIds leaves every object with an empty
        // list.
        List<DynamicObject> resultSubEntryFilterList = resultsubentryentity.stream()
                .filter(resultSubObj -> indicatorIds.contains(resultSubObj.getLong("evalindicatorentryid")))
                .collect(Collectors.toList());
        /**
         * 1.读取内容子实体内所有被评对象子实体
         * 2.读取内容子中评估结果实体，并以该被评对象的ID作为过滤条件，放入map缓存
         */
        for (DynamicObject objSubObj : objsubentryentity) {
            Long objId = objSubObj.getLong("evalobjid");
            List<DynamicObject> resultSubEntryList = resultSubEntryFilterList.stream()
                    .filter(resultSubObj -> resultSubObj.getString("unicode").startsWith(String.valueOf(objId)))
                    .collect(Collectors.toList());
            List<ResultObjectDTO> result = new ArrayList<>(resultsubentryentity.size());
            for (DynamicObject resultSub : resultSubEntryList) {
                ResultObjectDTO evalResultDTO = new ResultObjectDTO();
                this.setResultObjDTO(contentId, resultSub, evalResultDTO, view);
                result.add(evalResultDTO);
            }
            objSaveDy.put(objId, result);
        }

        // The whole map is turned into JSON only so it can be logged.
        String objSaveDyStr = JSON.toJSONString(objSaveDy);
        LOGGER.info("getCacheResultObjectDTOMapByIndicator：{}", objSaveDyStr);
        return objSaveDy;
    }


    /**
     * 设置总分并更新视图
     *
     * @param view
     * @param contentId                   被评内容id
     * @param objIdTotalResultObjectDTOMap 被评对象id 和总分
     */
    public void setTotalScore(IFormView view, long contentId, Map<Long, ResultObjectDTO> objIdTotalResultObjectDTOMap) {
        // content is the model's own row, so the scores set below change the form data directly.
        DynamicObject content = this.getEvalContentDoById(view, contentId);
        DynamicObjectCollection objsubentryentity = content.getDynamicObjectCollection("objsubentryentity");
        for (DynamicObject objSubObj : objsubentryentity) {
            Long objId = objSubObj.getLong("evalobjid");
            // Every object row needs an entry in the map: a missing objId gives null here, and
            // getNumerical then throws NullPointerException.
            ResultObjectDTO totalResultObjectDTO = objIdTotalResultObjectDTOMap.get(objId);
            objSubObj.set("score", totalResultObjectDTO.getNumerical());
        }
        // The collection is set back on the content, then updateView redraws the objsubentryentity
        // control so the new scores appear.
        content.set("objsubentryentity", objsubentryentity);
        view.updateView("objsubentryentity");
    }
}
