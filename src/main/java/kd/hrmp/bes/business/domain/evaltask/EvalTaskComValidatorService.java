/*
 * Decides whether an evaluator may still submit an online evaluation, and turns each blocking
 * condition into a localized tip keyed by a validation-type code. The checks build on each other.
 * evalOnlineComValid checks task status first. It then checks evaluator membership, or on the last
 * content set every content at once, and then the evaluated objects. evalOnlineComValidAddFinish
 * adds a completion check only when that map is empty, and
 * evalOnlineComValidAddFinishAddOverEvaluatorLimit adds an evaluator-count limit on top of that.
 * Subtask rows come from bes_evalsubtask through filters built from the login parameters, while
 * object names come from the view cache service per content name. An empty string means "no
 * problem" in every method, so callers compare with "" rather than null.
 */
package kd.hrmp.bes.business.domain.evaltask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.business.domain.evalonline.EvalOnlineViewDateModelService;
import kd.hrmp.bes.business.domain.evalpreview.EvalViewCacheService;
import kd.hrmp.bes.common.constants.eval.EvalViewConstants;
import kd.hrmp.bes.common.dto.LoginParamDTO;
import kd.hrmp.bes.common.enums.EvalOnlineStatusEnum;
import kd.hrmp.bes.common.enums.EvalValidTypeEnum;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Holds no instance state; every field is a static helper shared by all instances, and results
 * depend only on the arguments, the page cache and the stored rows.
 */
public class EvalTaskComValidatorService {

    /**
     * Bound to the "bes_evaltask" entity and used only by the id-based status overload, which
     * loads the whole task row.
     */
    private static final HRBaseServiceHelper BES_EVALTASK_SERVICE_HELPER = new HRBaseServiceHelper("bes_evaltask");

    /**
     * Receives the commit-all, covered-object, completion and evaluator-limit queries this class
     * delegates. The tips it returns are classified here by comparing their text with resource
     * strings, so its wording and this class's comparisons must stay in step.
     */
    private static final EvalOnlineValidServiceImpl EVAL_ONLINE_VALID_SERVICE = new EvalOnlineValidServiceImpl();

    /**
     * Gives, per content name, a map from evaluated-object entry id to a pair. The pair's first
     * string is the display name; the second is appended to the name when two objects share it.
     */
    private static final EvalViewCacheService EVAL_VIEW_CACHE_SERVICE = new EvalViewCacheService();
    /**
     * Subtask rows are matched by evaltask, one evaluator column and taskcontentid. They also
     * carry evaluatornumber and the person or organisation object entry ids read below.
     */
    private static final HRBaseServiceHelper BES_EVALSUBTASK = new HRBaseServiceHelper("bes_evalsubtask");
    /**
     * Returns the full content list of the current task from the form view; the commit-all check
     * walks it.
     */
    private static final EvalOnlineViewDateModelService EVAL_ONLINE_VIEW_GET_DTO_SERVICE = new EvalOnlineViewDateModelService();

    /**
     * Loads the task by id and maps evaltaskstatus to a message: "D" gives the paused message, "E"
     * the completed one and "F" the terminated one. A missing task, an empty status or any other
     * code returns "", so evaluation may go on.
     */
    public String validatorTaskStatus(Long taskId) {
        DynamicObject dynamicObject = BES_EVALTASK_SERVICE_HELPER.loadDynamicObject(new QFilter[]{new QFilter("id", "=", taskId)});
        if (Objects.nonNull(dynamicObject)) {
            String evalTaskStatus = dynamicObject.getString("evaltaskstatus");
            if (!HRStringUtils.equals(evalTaskStatus, "") && Objects.nonNull(evalTaskStatus)) {
                switch (evalTaskStatus) {
                    case "D":
                        return ResManager.loadKDString("抱歉，当前测评任务已暂停，请留意消息通知，重新启动后再进行评价。", "EvalTaskComValidatorService_0", "hrmp-bes-business");
                    case "E":
                        return ResManager.loadKDString("抱歉，当前测评任务已完成，您不能再进行评价。", "EvalTaskComValidatorService_1", "hrmp-bes-business");
                    case "F":
                        return ResManager.loadKDString("抱歉，当前测评任务已终止，您不能再进行评价。", "EvalTaskComValidatorService_2", "hrmp-bes-business");
                }
            }
        }
        return "";
    }

    /**
     * Applies the same status mapping to a task already loaded, which avoids a second read; a null
     * task returns "".
     */
    public String validatorTaskStatus(DynamicObject evalTask) {
        if (Objects.nonNull(evalTask)) {
            String evalTaskStatus = evalTask.getString("evaltaskstatus");
            if (!HRStringUtils.equals(evalTaskStatus, "") && Objects.nonNull(evalTaskStatus)) {
                switch (evalTaskStatus) {
                    case "D":
                        return ResManager.loadKDString("抱歉，当前测评任务已暂停，请留意消息通知，重新启动后再进行评价。", "EvalTaskComValidatorService_0", "hrmp-bes-business");
                    case "E":
                        return ResManager.loadKDString("抱歉，当前测评任务已完成，您不能再进行评价。", "EvalTaskComValidatorService_1", "hrmp-bes-business");
                    case "F":
                        return ResManager.loadKDString("抱歉，当前测评任务已终止，您不能再进行评价。", "EvalTaskComValidatorService_2", "hrmp-bes-business");
                }
            }
        }
        return "";
    }


    /**
     * 判断当前测评对象是否生效
     * @param view
     * @param loginParam
     * @param objId
     * @param evalTask
     * @param content
     * @param flag 是否循环到最后一套内容标识
     * @return map
     */
    public  Map<String, String> evalOnlineComValid(IFormView view, LoginParamDTO loginParam, Long objId,
                                                   DynamicObject evalTask, DynamicObject content, boolean flag) {
        // Gets at most one entry, the validation-type code mapped to the tip. An empty map tells
        // the caller every check passed.
        Map<String, String> validTipStringMap = new HashMap<>(1);
        Long evalTaskId = loginParam.getEvalTaskId();
        Long contentId = content.getLong("id");
        // The evaluator kind was cached on the page earlier. It decides whether the anonymous-mode
        // branches (GNETASKANONTYPE, GNETASKANONTYPE_MOD) in the called checks apply.
        String evaluatorEnum = view.getPageCache().get("cache_evaluatorenum");
        // Passed to objDelValid, where "10" selects the person-removed wording and "20" the
        // organisation-removed wording.
        String evalEdObjType = content.get("evaledobjtype").toString();

        String tipTypeString = "";
        // Task status is checked first. If it fails, no evaluator or object check runs, whatever
        // flag is, and the tip is filed under EVAL_TASK_STATUS_ENUM.
        String validTipString =validatorTaskStatus(evalTask);
        // Not yet on the last content set: check the evaluator's subtasks for this content, then
        // the evaluated object.
        if (HRStringUtils.equals(validTipString, "") && !flag) {
            validTipString = validEvaluatorDel(evalTask,content, loginParam, evaluatorEnum);
            //当前评价者存在
            if (HRStringUtils.equals("", validTipString)) {
                // Reached only when the evaluator still holds a subtask for this content.
                validTipString = objDelValid(view, loginParam, objId, evalEdObjType, evalTask, content);
                if (!HRStringUtils.equals("", validTipString)) {
                    tipTypeString = EvalValidTypeEnum.OBJ_DEL_ENUM.getCode();
                }
            }
            //当前评价者为空
            else {
                // 当前评价者不存在，有两种情况  1、评价任务已失效  2：当前测评内容已失效
                if (HRStringUtils.equals(ResManager.loadKDString("抱歉，您的评价任务已失效。", "EvalOnlineValidServiceImpl_0",
                        "hrmp-bes-business"), validTipString)) {
                    // The tip text tells the two evaluator failures apart. The exact task-invalid
                    // message becomes EVALUATOR_DEL_ENUM; any other text, such as the
                    // content-invalid message from validEvaluatorDel, becomes
                    // EVALUATOR_CON_DEL_ENUM. Rewording those resource strings therefore changes
                    // how a tip is classified.
                    tipTypeString = EvalValidTypeEnum.EVALUATOR_DEL_ENUM.getCode();
                } else {
                    tipTypeString = EvalValidTypeEnum.EVALUATOR_CON_DEL_ENUM.getCode();
                }
            }
        }
        else if (HRStringUtils.equals(validTipString, "") && flag) {
            // On the last content set, one pass over all contents replaces the per-content checks.
            // The call goes to the EvalOnlineValidServiceImpl instance, not to this class's method
            // of the same name.
            validTipString = EVAL_ONLINE_VALID_SERVICE
                    .validCommitAllByEvalTask(view, evalTaskId, contentId, loginParam, evaluatorEnum);
            // The order of tests matters. The task-invalid message also contains the "已失效"
            // fragment, so it must be matched exactly before the fragment test, or it would be
            // filed as EVALUATOR_CON_DEL_ENUM.
            if (HRStringUtils.equals(ResManager.loadKDString("抱歉，您的评价任务已失效。",
                    "EvalOnlineValidServiceImpl_0", "hrmp-bes-business"), validTipString)) {
                tipTypeString = EvalValidTypeEnum.EVALUATOR_DEL_ENUM.getCode();
            } else if (validTipString.contains(ResManager.loadKDString("已失效", "EvalOnlineValidServiceImpl_8",
                    "hrmp-bes-business"))) {
                // Text that contains the invalid fragment but is not the whole-task message, such
                // as the message listing invalid contents by name.
                tipTypeString = EvalValidTypeEnum.EVALUATOR_CON_DEL_ENUM.getCode();
            } else if (validTipString.contains(ResManager.loadKDString("继续对其他对象进行评价", "EvalOnlineValidServiceImpl_9",
                    "hrmp-bes-business"))) {
                //多对象情况下，校验是否进入下一套内容
                tipTypeString = EvalValidTypeEnum.EVALUATOR_CON_OBJ_DEL_ENUM.getCode();
            }

        } else {
            // Reached only when the status check produced a tip.
            tipTypeString = EvalValidTypeEnum.EVAL_TASK_STATUS_ENUM.getCode();
        }

        // Only a non-empty tip is stored. A tip that matched none of the known texts is stored
        // under the empty key, because tipTypeString keeps its initial "".
        if (!HRStringUtils.equals(validTipString, "")) {
            validTipStringMap.put(tipTypeString, validTipString);
        }
        return validTipStringMap;
    }

    //升级是用的
    public  Map<String, String> evalOnlineComValidUpgrade(IFormView view, LoginParamDTO loginParam, Long objId,
                                                          DynamicObject evalTask, DynamicObject content, boolean flag) {
        // Mirrors evalOnlineComValid step for step. The content id is read from "contentid"
        // instead of "id", and the object check goes through objDelValidUpgrade.
        Map<String, String> validTipStringMap = new HashMap<>(1);
        Long evalTaskId = loginParam.getEvalTaskId();
        // This id feeds only the last-content commit-all call; validEvaluatorDel still reads "id"
        // from the same content.
        Long contentId = content.getLong("contentid");
        String evaluatorEnum = view.getPageCache().get("cache_evaluatorenum");
        String evalEdObjType = content.get("evaledobjtype").toString();

        String tipTypeString = "";
        String validTipString =validatorTaskStatus(evalTask);
        if (HRStringUtils.equals(validTipString, "") && !flag) {
            validTipString = validEvaluatorDel(evalTask,content, loginParam, evaluatorEnum);
            //当前评价者存在
            if (HRStringUtils.equals("", validTipString)) {
                // Same single- or multi-object rule as objDelValid, with covered ids from the
                // upgrade lookup.
                validTipString = objDelValidUpgrade(view, loginParam, objId, evalEdObjType, evalTask, content);
                if (!HRStringUtils.equals("", validTipString)) {
                    tipTypeString = EvalValidTypeEnum.OBJ_DEL_ENUM.getCode();
                }
            }
            //当前评价者为空
            else {
                // 当前评价者不存在，有两种情况  1、评价任务已失效  2：当前测评内容已失效
                if (HRStringUtils.equals(ResManager.loadKDString("抱歉，您的评价任务已失效。", "EvalOnlineValidServiceImpl_0",
                        "hrmp-bes-business"), validTipString)) {
                    tipTypeString = EvalValidTypeEnum.EVALUATOR_DEL_ENUM.getCode();
                } else {
                    tipTypeString = EvalValidTypeEnum.EVALUATOR_CON_DEL_ENUM.getCode();
                }
            }
        }
        else if (HRStringUtils.equals(validTipString, "") && flag) {
            // The last-content path and the text-based classification are identical to the
            // non-upgrade method, including the order of the exact and fragment comparisons.
            validTipString = EVAL_ONLINE_VALID_SERVICE
                    .validCommitAllByEvalTask(view, evalTaskId, contentId, loginParam, evaluatorEnum);
            if (HRStringUtils.equals(ResManager.loadKDString("抱歉，您的评价任务已失效。",
                    "EvalOnlineValidServiceImpl_0", "hrmp-bes-business"), validTipString)) {
                tipTypeString = EvalValidTypeEnum.EVALUATOR_DEL_ENUM.getCode();
            } else if (validTipString.contains(ResManager.loadKDString("已失效", "EvalOnlineValidServiceImpl_8",
                    "hrmp-bes-business"))) {
                tipTypeString = EvalValidTypeEnum.EVALUATOR_CON_DEL_ENUM.getCode();
            } else if (validTipString.contains(ResManager.loadKDString("继续对其他对象进行评价", "EvalOnlineValidServiceImpl_9",
                    "hrmp-bes-business"))) {
                //多对象情况下，校验是否进入下一套内容
                tipTypeString = EvalValidTypeEnum.EVALUATOR_CON_OBJ_DEL_ENUM.getCode();
            }

        } else {
            tipTypeString = EvalValidTypeEnum.EVAL_TASK_STATUS_ENUM.getCode();
        }

        if (!HRStringUtils.equals(validTipString, "")) {
            validTipStringMap.put(tipTypeString, validTipString);
        }
        return validTipStringMap;
    }


    /**
     * 1、判断是否有测评内容被移除或停用
     *
     * @param evalTask
     * @param loginParam
     * @return 内容被移除、停用对应的文字标识
     */
    public String validCommitAllByEvalTask(IFormView view, DynamicObject evalTask, DynamicObject content, LoginParamDTO loginParam,
                                                  String evaluatorEnum) {

        // The evaluator filter depends on the identity type. Type "0" matches the evaluator id
        // against evalinternalper when evaluatorType is "1", or against evaloutsiderentryid when
        // it is "2". Type "1" matches the evaluator string against evalorouttel, and type "2"
        // against accountanon. Any other combination leaves the filter null.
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

        Long evalTaskId = evalTask.getLong("id");
        QFilter evalTaskQFilter = new QFilter("evaltask", "=", evalTaskId);
        // Evaluator kinds listed in GNETASKANONTYPE_MOD skip every check here and get "".
        if (!EvalViewConstants.GNETASKANONTYPE_MOD.contains(evaluatorEnum)) {
            // Non-empty only for the anonymous no-login setup that getNoLoginSettingParam
            // recognises.
            String noLoginSettingParam = getNoLoginSettingParam(evalTask, content);
            QFilter[] qFilters = new QFilter[]{evalTaskQFilter, evaluatorQFilter};
            DynamicObject[] evalSubTasks = BES_EVALSUBTASK.loadDynamicObjectArray(qFilters);
            view.getPageCache().get("conItems");
            // Every content in this list must still have at least one subtask for this evaluator;
            // otherwise it is reported as invalid.
            List<DynamicObject> evalContentList = EVAL_ONLINE_VIEW_GET_DTO_SERVICE.getEvalAllContentByTask(view);
            List<DynamicObject> evalSubTaskList = Arrays.stream(evalSubTasks).collect(Collectors.toList());

            // Under no-login settings "3" and "4", with an evaluator number present, only subtasks
            // carrying that exact number count. Rows matched by the same evaluator filter under
            // other numbers are dropped before any check.
            if ((HRStringUtils.equals("3", noLoginSettingParam) || HRStringUtils.equals("4", noLoginSettingParam))
                    && HRStringUtils.isNotEmpty(loginParam.getEvalNum())) {
                String evalNum = loginParam.getEvalNum();
                evalSubTaskList = evalSubTaskList.stream().filter(dy -> dy.getString("evaluatornumber").equals(evalNum)).collect(Collectors.toList());
            }
            // No subtask left means the whole assignment is gone. Callers match this exact text to
            // choose EVALUATOR_DEL_ENUM.
            if (evalSubTaskList.size() == 0) {
                return ResManager.loadKDString("抱歉，您的评价任务已失效。", "EvalOnlineValidServiceImpl_0",
                        "hrmp-bes-business");
            }
            List<String> errorMsgList = new ArrayList<>(10);

            // Any content with no subtask whose taskcontentid equals its id is listed by its
            // localized name in quotes. Example: contents A, B and C with subtasks only for A
            // produce “B”、“C” inside the content-invalid message.
            for (int num = 0; num < evalContentList.size(); num++) {
                int finalNum = num;
                List<DynamicObject> curEvalSubTask = evalSubTaskList.stream().filter(dy -> dy.getLong("taskcontentid") == evalContentList.get(finalNum).getLong("id")).collect(Collectors.toList());
                if (curEvalSubTask.size() == 0) {
                    errorMsgList.add("“" + evalContentList.get(finalNum).getLocaleString("contentname") + "”");
                }
            }
            // Returns as soon as any content is invalid, so the object pass below runs only when
            // every content still has subtasks.
            if (errorMsgList.size() != 0) {
                String evalDelTip = String.join("、", errorMsgList);
                return String.format(ResManager.loadKDString("抱歉，您的测评内容%s已失效。", "EvalOnlineValidServiceImpl_7",
                        "hrmp-bes-business"), evalDelTip);
            }
            // The second pass collects evaluated objects that are no longer covered. It returns ""
            // when none are found.
            String validTipString = "";
            List<String> evalEvalObjDelTipList = new ArrayList<>(10);
            for (int num = 0; num < evalContentList.size(); num++) {
                List<Long> evalSubTaskEvalObjIds = new ArrayList<>(10);
                int finalNum = num;
                // For each position in the content list, the covered object ids come from the
                // subtask rows matching that position's content. The person or organisation entry
                // id column is chosen by that content's evaluated type.
                DynamicObject curContent = evalTask.getDynamicObjectCollection("contententryentity").stream()
                        .filter(dy -> dy.getLong("id") == evalContentList.get(finalNum).getLong("id")).findFirst().orElse(null);
                if (curContent != null) {
                    String evalEdObjType = curContent.getString("evaledobjtype");
                    if (!EvalViewConstants.GNETASKANONTYPE.contains(evaluatorEnum)) {
                        List<DynamicObject> curEvalSubTask = evalSubTaskList.stream().filter(dy -> dy.getLong("taskcontentid") == evalContentList.get(finalNum).getLong("id")).collect(Collectors.toList());
                        String evalObjString = "objinfoperentryid";
                        if (HRStringUtils.equals("20", evalEdObjType)) {
                            evalObjString = "objinfoorgentryid";
                        }
                        String finalEvalObjString = evalObjString;
                        if (evalSubTasks.length != 0) {
                            evalSubTaskEvalObjIds = curEvalSubTask.stream().map(evalSubTask -> evalSubTask.getLong(finalEvalObjString)).collect(Collectors.toList());
                        }
                    } else {
                        String taskObjEntryString = "objinfopersubentry";
                        if (HRStringUtils.equals("20", evalEdObjType)) {
                            taskObjEntryString = "objinfoorgsubentry";
                        }
                        evalSubTaskEvalObjIds = curContent.getDynamicObjectCollection(taskObjEntryString).stream().map(objDy -> objDy.getLong("id")).collect(Collectors.toList());
                    }

                    // Names are counted first so that duplicates can be disambiguated. Example:
                    // two objects named “A” are shown as “A” plus each pair's second string, while
                    // a unique name stays bare.
                    Map<Long, Pair<String, String>> evalObjListMap = EVAL_VIEW_CACHE_SERVICE.getObjInfoCacheByContent(view, curContent.getString("contentname"));
                    List<String> evalMulEvalObjDelTipList = new ArrayList<>(10);
                    List<String> sameEvalObjName = new ArrayList<>(10);
                    Map<String, Integer> evalObjNameCountMap = new HashMap<>(16);

                    for (Map.Entry<Long, Pair<String, String>> evalObjEntry : evalObjListMap.entrySet()) {
                        String evalObjName = evalObjEntry.getValue().getKey();
                        evalObjNameCountMap.put(evalObjName, evalObjNameCountMap.getOrDefault(evalObjName, 0) + 1);
                    }

                    sameEvalObjName.addAll(evalObjNameCountMap.entrySet().stream().filter(entry -> entry.getValue() > 1).map(Map.Entry::getKey).collect(Collectors.toList()));

                    for (Map.Entry<Long, Pair<String, String>> evalObjEntry : evalObjListMap.entrySet()) {
                        // An empty covered-id list skips nothing, so every cached object is then
                        // reported as removed.
                        if (evalSubTaskEvalObjIds.size() != 0 && evalSubTaskEvalObjIds.contains(evalObjEntry.getKey())) {
                            continue;
                        }
                        String evalMulEvalObjDelName = evalObjEntry.getValue().getKey();
                        if (sameEvalObjName.contains(evalMulEvalObjDelName)) {
                            evalMulEvalObjDelName += evalObjEntry.getValue().getValue();
                        }
                        evalMulEvalObjDelTipList.add("“" + evalMulEvalObjDelName + "”");
                    }
                    if (evalMulEvalObjDelTipList.size() != 0) {
                        String evalMulEvalObjDelTip = String.join("、", evalMulEvalObjDelTipList);
                        // Each collected line starts with the content name and a colon, followed
                        // by the quoted names joined with "、".
                        evalEvalObjDelTipList.add(curContent.getString("contentname") + ":" + evalMulEvalObjDelTip);
                    }
                }
            }
            if (evalEvalObjDelTipList.size() != 0) {
                // Lines are joined with CRLF into the "removed, close the popup and continue with
                // other objects" message. Callers look for that fragment to choose
                // EVALUATOR_CON_OBJ_DEL_ENUM.
                String evalEvalStr = String.join("\r\n", evalEvalObjDelTipList);
                validTipString = String.format(ResManager.loadKDString("%s已在当前测评任务中移除，关闭弹窗继续对其他对象进行评价。",
                        "EvalTaskComValidatorService_5", "hrmp-bes-business"), evalEvalStr);
            }
            return validTipString;
        }
        return "";
    }

    /***
     * 当前登陆是否有权限参与该次测评/当前登陆身份是组织的情况下是否权限参与该次测评
     * @param loginParam
     * @param evaluatorEnum
     * @return 是否有权限评价当前测评任务
     */
    public  String validEvaluatorDel(DynamicObject evalTask, DynamicObject content,LoginParamDTO loginParam, String evaluatorEnum) {
        // Builds the evaluator filter with the same identity-type mapping as
        // validCommitAllByEvalTask.
        Long evaluatorId = loginParam.getEvaluatorId();
        QFilter evaluatorQFilter = null;
        String evaluatorIdType = loginParam.getEvaluatorIdType();
        String evaluatorType = loginParam.getEvaluatorType();
        if (HRStringUtils.equals(evaluatorIdType, "0")) {
            if (HRStringUtils.equals(evaluatorType,
                    "1")) {
                evaluatorQFilter = new QFilter("evalinternalper", "=", evaluatorId);
            } else if (HRStringUtils.equals(evaluatorType,
                    "2")) {
                evaluatorQFilter = new QFilter("evaloutsiderentryid", "=", evaluatorId);
            }
        } else if (HRStringUtils.equals(evaluatorIdType, "1")) {
            evaluatorQFilter = new QFilter("evalorouttel", "=", loginParam.getEvaluator());
        } else if (HRStringUtils.equals(evaluatorIdType, "2")) {
            evaluatorQFilter = new QFilter("accountanon", "=", loginParam.getEvaluator());
        }
        Long evalTaskId = evalTask.getLong("id");
        QFilter evalTaskQFilter = new QFilter("evaltask", "=", evalTaskId);
        // Kinds in GNETASKANONTYPE_MOD are not checked and fall through to "".
        if (!EvalViewConstants.GNETASKANONTYPE_MOD.contains(evaluatorEnum)) {
            String noLoginSettingParam = getNoLoginSettingParam(evalTask, content);
            QFilter[] qFilters = new QFilter[]{evalTaskQFilter, evaluatorQFilter};
            // Under no-login settings "3" and "4", the evaluator number joins the query filter
            // here rather than being filtered in memory.
            if ((HRStringUtils.equals("3", noLoginSettingParam) || HRStringUtils.equals("4", noLoginSettingParam))
                    && HRStringUtils.isNotEmpty(loginParam.getEvalNum())) {
                String evalNum = loginParam.getEvalNum();
                QFilter evaluatorNumber = new QFilter("evaluatornumber", "=", evalNum);
                qFilters = new QFilter[]{evalTaskQFilter, evaluatorQFilter, evaluatorNumber};
            }
            // The first query asks only whether the evaluator has any subtask in this task.
            DynamicObject[] evalSubTasks = BES_EVALSUBTASK.loadDynamicObjectArray(qFilters);
            if (Objects.isNull(evalSubTasks) || evalSubTasks.length == 0) {
                return ResManager.loadKDString("抱歉，您的评价任务已失效。", "EvalOnlineValidServiceImpl_0",
                        "hrmp-bes-business");
            } else {
                // The second query narrows to this content by taskcontentid, on top of the filters
                // of the first one.
                Long contentId = content.getLong("id");
                QFilter contentIdQFilter = new QFilter("taskcontentid", "=", contentId);
                DynamicObject curEvalSubTask = BES_EVALSUBTASK.loadDynamicObject(
                        ArrayUtils.add(qFilters, contentIdQFilter));
                // The evaluator is still in the task but not on this content. Callers file this
                // text under EVALUATOR_CON_DEL_ENUM, and the evaluation moves on to the next
                // content set.
                if (Objects.isNull(curEvalSubTask)) {
                    return ResManager.loadKDString("抱歉，您当前的测评内容已失效，将进入下一套内容。",
                            "EvalOnlineValidServiceImpl_5", "hrmp-bes-business");
                }
            }
        }
        return "";
    }

    /**
     * 当前测评内容是否切换节点和是否完成所有测评
     * @param view
     * @param loginParam
     * @param objId
     * @param evalTask
     * @param content
     * @param flag 是否是最后一套内容
     */
    public  Map<String,  String> evalOnlineComValidAddFinish(IFormView view, LoginParamDTO loginParam, Long objId,
                                            DynamicObject evalTask, DynamicObject content, boolean flag) {

        // The base checks run first. The completion check runs only when they returned nothing, so
        // at most one of the two kinds of entry is ever present.
        Map<String, String> validTipStringMap = evalOnlineComValid(view, loginParam, objId, evalTask, content, flag);
        String validTipString = "";
        if (validTipStringMap.size() == 0) {
            // The cached object map for this content supplies the ids that the completion check
            // inspects.
            Map<Long, Pair<String, String>> evalObjListMap = EVAL_VIEW_CACHE_SERVICE.getObjInfoCacheByContent(view, content.getString("contentname"));
            String evaluatorEnum = view.getPageCache().get("cache_evaluatorenum");
            String responseMode = evalTask.getString("responsemode");
            // With responsemode "1", only objId is checked if the cached map contains it;
            // otherwise every cached object is checked. Example: map keys {11,12} with objId 12
            // gives [12], and with objId 99 gives [11,12]. Any other mode always checks every
            // cached object.
            if (HRStringUtils.equals("1", responseMode)) {
                if (evalObjListMap.containsKey(objId)) {
                    List<Long> evalObjIdList = new ArrayList<>(16);
                    evalObjIdList.add(objId);
                    validTipString = EVAL_ONLINE_VALID_SERVICE
                            .mutuallyRepeat(loginParam, evalObjIdList, evalTask, content, evaluatorEnum);
                } else {
                    List<Long> evalObjIdList = new ArrayList<>(16);
                    evalObjIdList.addAll(evalObjListMap.keySet());
                    validTipString = EVAL_ONLINE_VALID_SERVICE
                            .mutuallyRepeat(loginParam, evalObjIdList, evalTask, content, evaluatorEnum);
                }
            } else {
                validTipString = EVAL_ONLINE_VALID_SERVICE
                        .mutuallyRepeat(loginParam, new ArrayList<>(evalObjListMap.keySet()), evalTask, content, evaluatorEnum);
            }
        }
        if (!HRStringUtils.equals(validTipString, "")) {
            // A non-empty completion tip is filed under SUBTASK_FINISH_ENUM.
            validTipStringMap.put(EvalValidTypeEnum.SUBTASK_FINISH_ENUM.getCode(), validTipString);
        }
        return validTipStringMap;
    }

    public  Map<String,String> evalOnlineComValidAddFinishUpgrade(IFormView view, LoginParamDTO loginParam, Long objId,
                                                 DynamicObject evalTask, DynamicObject content, boolean flag) {
        // Same completion rule as evalOnlineComValidAddFinish, but the base checks come from
        // evalOnlineComValidUpgrade.
        Map<String, String> validTipStringMap = evalOnlineComValidUpgrade(
                view, loginParam, objId, evalTask, content, flag);
        String validTipString = "";
        if (validTipStringMap.size() == 0) {
            Map<Long, Pair<String, String>> evalObjListMap = EVAL_VIEW_CACHE_SERVICE.getObjInfoCacheByContent(view, content.getString("contentname"));
            String evaluatorEnum = view.getPageCache().get("cache_evaluatorenum");
            String responseMode = evalTask.getString("responsemode");
            if (HRStringUtils.equals("1",
                    responseMode)) {
                if (evalObjListMap.containsKey(objId)) {
                    List<Long> evalObjIdList = new ArrayList<>(16);
                    evalObjIdList.add(objId);
                    validTipString = EVAL_ONLINE_VALID_SERVICE
                            .mutuallyRepeat(loginParam, evalObjIdList, evalTask, content, evaluatorEnum);
                } else {
                    List<Long> evalObjIdList = new ArrayList<>(16);
                    evalObjIdList.addAll(evalObjListMap.keySet());
                    validTipString = EVAL_ONLINE_VALID_SERVICE
                            .mutuallyRepeat(loginParam, evalObjIdList, evalTask, content, evaluatorEnum);
                }
            } else {
                validTipString = EVAL_ONLINE_VALID_SERVICE
                        .mutuallyRepeat(loginParam, new ArrayList<>(evalObjListMap.keySet()), evalTask, content, evaluatorEnum);
            }
        }
        if (!HRStringUtils.equals(validTipString, "")) {
            validTipStringMap.put(EvalValidTypeEnum.SUBTASK_FINISH_ENUM.getCode(), validTipString);
        }
        return validTipStringMap;
    }

    /**
     * Adds an evaluator-limit check, only when all earlier checks passed and the no-login setting
     * is not "3". It returns the earlier map unchanged otherwise.
     */
    public Map<String,String> evalOnlineComValidAddFinishAddOverEvaluatorLimit(IFormView view, LoginParamDTO loginParam, Long objId,
                                            DynamicObject evalTask, DynamicObject content, boolean flag) {
        Map<String, String> validTipStringMap = evalOnlineComValidAddFinish(view, loginParam, objId, evalTask, content, flag);
        String noLoginSettingParam = getNoLoginSettingParam(evalTask, content);
        if (validTipStringMap.size() == 0 && !HRStringUtils.equals(noLoginSettingParam, "3")) {
            Map<Long, Pair<String, String>> evalObjListMap = EVAL_VIEW_CACHE_SERVICE
                    .getObjInfoCacheByContent(view, content.getString("contentname"));
            // The limit is checked against objId unless one of the rules below picks another
            // object.
            long evalObjEntryId = objId;
            String responseMode = evalTask.getString("responsemode");
            String evaluatorEnum = view.getPageCache().get("cache_evaluatorenum");

            // With responsemode "2", or an evaluator kind in GNETASKANONTYPE, the first key of the
            // cached object map's key set is used instead of objId.
            if ("2".equals(responseMode) || EvalViewConstants.GNETASKANONTYPE.contains(evaluatorEnum)) {

                evalObjEntryId = new ArrayList<>(evalObjListMap.keySet()).get(0);
            }
            // For no-login settings "2" and "4", the first object still in TOEVAL status is used.
            // If none remain, the empty earlier map is returned and no limit check runs.
            if (HRStringUtils.equals(noLoginSettingParam, "2") || HRStringUtils.equals(noLoginSettingParam, "4")) {
                Map<Long, Pair<String, String>> toEvalObjListMap = EVAL_VIEW_CACHE_SERVICE.getObjInfoCacheByContent(view,
                        content.getString("contentname"), EvalOnlineStatusEnum.TOEVAL.getCode());
                if (CollectionUtils.isEmpty(toEvalObjListMap)) {
                    return validTipStringMap;
                }
                evalObjEntryId =  new ArrayList<>(toEvalObjListMap.keySet()).get(0);
            }
            String tipString = EVAL_ONLINE_VALID_SERVICE
                    .overEvaluatorMaxLimit(view, loginParam, evalObjEntryId, evalTask, content, evaluatorEnum);

            // The exact "limit reached, move to the next content" text becomes
            // CUR_OVER_EVALUATOR_NUM; any other non-empty tip becomes OVER_EVALUATOR_NUM_ENUM.
            if (HRStringUtils.isNotEmpty(tipString)) {
                if (HRStringUtils.equals(ResManager.loadKDString("抱歉，当前测评内容的评价者人数已达上限，点击我知道了将进入下一套内容。",
                        "EvalOnlineValidServiceImpl_6",
                        "hrmp-bes-business"), tipString)) {
                    validTipStringMap.put(EvalValidTypeEnum.CUR_OVER_EVALUATOR_NUM.getCode(), tipString);
                } else {
                    validTipStringMap.put(EvalValidTypeEnum.OVER_EVALUATOR_NUM_ENUM.getCode(), tipString);
                }
            }

        }
        return validTipStringMap;
    }


    /**
     * Returns the content's nologinsetting only when the task's realorcryptonym is "2",
     * specificevaluator is "10" and anonmode is "20". Otherwise it returns "", which matches none
     * of the settings "2", "3" or "4" that the callers branch on.
     */
    public String getNoLoginSettingParam(DynamicObject evalTask, DynamicObject evalContent) {
        String realAnon = evalTask.getString("realorcryptonym");
        String specificEvaluator = evalContent.getString("specificevaluator");
        String anonMode = evalContent.getString("anonmode");
        if ("2".equals(realAnon) && "10".equals(specificEvaluator) && "20".equals(anonMode)) {
            return evalContent.getString("nologinsetting");
        }
        return "";
    }

    /**
     * 判断当前测评对象是否已被删除、停用或无效
     * @param view
     * @param loginParam 当前登录的信息
     * @param objId 传过来的数据
     * @param evalEdObjType
     * @param evalTask
     * @param content
     * @return 测评对象有效性提示标识
     */
    private String objDelValid (
            IFormView view, LoginParamDTO loginParam, Long objId,
            String evalEdObjType, DynamicObject evalTask, DynamicObject content) {
        // Stays "" when the object is still valid, or when the response mode is neither of the two
        // handled below.
        String validTipString = "";
        Map<Long, Pair<String, String>> evalObjListMap = EVAL_VIEW_CACHE_SERVICE.getObjInfoCacheByContent(view, content.getString("contentname"));
        String responseMode = evalTask.getString("responsemode");
        String evaluatorEnum = view.getPageCache().get("cache_evaluatorenum");

        // Object ids still covered by the evaluator's subtasks for this content.
        List<Long> evalSubTaskEvalObjIds = EVAL_ONLINE_VALID_SERVICE
                .validEvalObjDel(loginParam, evalTask, content, evaluatorEnum);
        // Response mode "1", for kinds outside GNETASKANONTYPE_MOD, checks only objId. If the id
        // list is empty or lacks objId, the person ("10") or organisation ("20") removed message
        // is returned; any other object type gives "".
        if ("1".equals(responseMode)
                && !EvalViewConstants.GNETASKANONTYPE_MOD.contains(evaluatorEnum)) {
            if (evalSubTaskEvalObjIds.size() == 0 || !evalSubTaskEvalObjIds.contains(objId)) {
                if (HRStringUtils.equals(evalEdObjType,
                        "10")) {
                    validTipString = ResManager.loadKDString("抱歉，当前人员已在当前测评任务中移除。",
                            "EvalTaskComValidatorService_3",
                            "hrmp-bes-business");
                } else if (HRStringUtils.equals(evalEdObjType,
                        "20")) {
                    validTipString = ResManager.loadKDString("抱歉，当前组织已在当前测评任务中移除。",
                            "EvalTaskComValidatorService_4",
                            "hrmp-bes-business");
                }
            }
        } else if ("2".equals(
                responseMode)) {

            // Response mode "2" reports every cached object missing from the covered ids in one
            // "removed, continue with others" message. Names that occur more than once get the
            // pair's second string appended.
            List<String> evalMulEvalObjDelTipList = new ArrayList<>(10);
            List<String> sameEvalObjName = new ArrayList<>(10);
            Map<String, Integer> evalObjNameCountMap = new HashMap<>(16);

            for (Map.Entry<Long, Pair<String, String>> evalObjEntry : evalObjListMap.entrySet()) {
                String evalObjName = evalObjEntry.getValue().getKey();
                evalObjNameCountMap.put(evalObjName, evalObjNameCountMap.getOrDefault(evalObjName, 0) + 1);
            }

            sameEvalObjName.addAll(evalObjNameCountMap.entrySet().stream().filter(entry -> entry.getValue() > 1).map(Map.Entry::getKey).collect(Collectors.toList()));

            for (Map.Entry<Long, Pair<String, String>> evalObjEntry : evalObjListMap.entrySet()) {
                if (evalSubTaskEvalObjIds.size() != 0 && evalSubTaskEvalObjIds.contains(evalObjEntry.getKey())) {
                    continue;
                }
                String evalMulEvalObjDelName = evalObjEntry.getValue().getKey();
                if (sameEvalObjName.contains(evalMulEvalObjDelName)) {
                    evalMulEvalObjDelName += evalObjEntry.getValue().getValue();
                }
                evalMulEvalObjDelTipList.add("“" + evalMulEvalObjDelName + "”");
            }
            if (evalMulEvalObjDelTipList.size() != 0) {
                String evalMulEvalObjDelTip = String.join("、", evalMulEvalObjDelTipList);
                validTipString = String.format(ResManager.loadKDString("%s已在当前测评任务中移除，关闭弹窗继续对其他对象进行评价。",
                                "EvalTaskComValidatorService_5",
                                "hrmp-bes-business"),
                        evalMulEvalObjDelTip);
            }
        }
        return validTipString;
    }

    //升级时用的
    private String objDelValidUpgrade (
            IFormView view, LoginParamDTO loginParam, Long objId,
            String evalEdObjType, DynamicObject evalTask, DynamicObject content) {
        // Same as objDelValid, except that the covered ids come from validEvalObjDelUpgrade.
        String validTipString = "";
        Map<Long, Pair<String, String>> evalObjListMap = EVAL_VIEW_CACHE_SERVICE.getObjInfoCacheByContent(view, content.getString("contentname"));
        String responseMode = evalTask.getString("responsemode");
        String evaluatorEnum = view.getPageCache().get("cache_evaluatorenum");

        List<Long> evalSubTaskEvalObjIds = EVAL_ONLINE_VALID_SERVICE
                .validEvalObjDelUpgrade(loginParam, evalTask, content, evaluatorEnum);
        if ("1".equals(responseMode)
                && !EvalViewConstants.GNETASKANONTYPE_MOD.contains(evaluatorEnum)) {
            if (evalSubTaskEvalObjIds.size() == 0 || !evalSubTaskEvalObjIds.contains(objId)) {
                if (HRStringUtils.equals(evalEdObjType,
                        "10")) {
                    validTipString = ResManager.loadKDString("抱歉，当前人员已在当前测评任务中移除。",
                            "EvalTaskComValidatorService_3",
                            "hrmp-bes-business");
                } else if (HRStringUtils.equals(evalEdObjType,
                        "20")) {
                    validTipString = ResManager.loadKDString("抱歉，当前组织已在当前测评任务中移除。",
                            "EvalTaskComValidatorService_4",
                            "hrmp-bes-business");
                }
            }
        } else if ("2".equals(
                responseMode)) {

            List<String> evalMulEvalObjDelTipList = new ArrayList<>(10);
            List<String> sameEvalObjName = new ArrayList<>(10);
            Map<String, Integer> evalObjNameCountMap = new HashMap<>(16);

            for (Map.Entry<Long, Pair<String, String>> evalObjEntry : evalObjListMap.entrySet()) {
                String evalObjName = evalObjEntry.getValue().getKey();
                evalObjNameCountMap.put(evalObjName, evalObjNameCountMap.getOrDefault(evalObjName, 0) + 1);
            }

            sameEvalObjName.addAll(evalObjNameCountMap.entrySet().stream().filter(entry -> entry.getValue() > 1).map(Map.Entry::getKey).collect(Collectors.toList()));

            for (Map.Entry<Long, Pair<String, String>> evalObjEntry : evalObjListMap.entrySet()) {
                if (evalSubTaskEvalObjIds.size() != 0 && evalSubTaskEvalObjIds.contains(evalObjEntry.getKey())) {
                    continue;
                }
                String evalMulEvalObjDelName = evalObjEntry.getValue().getKey();
                if (sameEvalObjName.contains(evalMulEvalObjDelName)) {
                    evalMulEvalObjDelName += evalObjEntry.getValue().getValue();
                }
                evalMulEvalObjDelTipList.add("“" + evalMulEvalObjDelName + "”");
            }
            if (evalMulEvalObjDelTipList.size() != 0) {
                String evalMulEvalObjDelTip = String.join("、", evalMulEvalObjDelTipList);
                validTipString = String.format(ResManager.loadKDString("%s已在当前测评任务中移除，关闭弹窗继续对其他对象进行评价。",
                                "EvalTaskComValidatorService_5",
                                "hrmp-bes-business"),
                        evalMulEvalObjDelTip);
            }
        }
        return validTipString;
    }

    /**
     * Compares the request's login IP and the evaluator number with this task's
     * bes_trackevaluatoranon records. It returns "2" when neither matches, and "0" or "1" in the
     * cases traced below.
     */
    public String isQRCodeUse(LoginParamDTO loginParam, DynamicObject evalTask) {
        String loginIP = RequestContext.get().getLoginIP();
        DynamicObject[] trackEvalAnonDOArr = HRBaseServiceHelper
                .create("bes_trackevaluatoranon")
                .queryOriginalArray("clientip,evaltask,evaluatornumber",
                        new QFilter[] {new QFilter("evaltask", "=", evalTask.getLong("id"))});
        // A match on IP takes precedence; the evaluator number is consulted only when no record
        // has this IP.
        Optional<DynamicObject> findByIp = Arrays.stream(trackEvalAnonDOArr).filter(dy -> HRStringUtils.equals(loginIP, dy.getString("clientip"))).findFirst();
        //如果按ip存在匹配记录则直接校验评价人
        if(!findByIp.isPresent()){
            Optional<DynamicObject> findByNum = Arrays.stream(trackEvalAnonDOArr).filter(dy -> HRStringUtils.equals(loginParam.getEvalNum(), dy.getString("evaluatornumber"))).findFirst();
            //都不存在则代表非正确点击二维码提交
            if(!findByNum.isPresent()){
                // Neither the IP nor the number is on record for this task.
                return "2";
            }else{
                //存在或则捕获ip就不更新，否则就更新 0、1-需不需要捕获ip
                if(!HRStringUtils.equals(findByNum.get().getString("clientip")," "))
                    return "1";
                return "0";
            }
        }else{
            // The IP matched. The result is "0" if the same record carries this evaluator number,
            // and "1" if the record belongs to another number.
            DynamicObject dynamicObject = findByIp.get();
            if(HRStringUtils.equals(dynamicObject.getString("evaluatornumber"),loginParam.getEvalNum()))
                return "0";
            return "1";
        }
    }

}
