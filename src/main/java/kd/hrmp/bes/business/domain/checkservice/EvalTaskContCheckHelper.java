/*
 * Validates the content rows of an evaluation task on save, in layers that return at the first
 * failing layer. The first layer checks required fields. The second checks for duplicate content
 * names and for templates that no longer exist in bes_evaltemp. The third requires each row to
 * have indicators. Only when all layers pass is the decision handed to
 * EvalTaskIndicatorCheckHelper, whose result is returned as is. A separate method marks empty
 * required fields on a content page view with field tips.
 */
package kd.hrmp.bes.business.domain.checkservice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.fieldtip.DeleteRule;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.dto.CheckValidateMsg;

import org.apache.commons.collections4.CollectionUtils;

/** 评价任务-测评内容校验helper */
public class EvalTaskContCheckHelper {
    /**
     * A single static service instance is shared by all calls and is used only for existence
     * lookups of the row templates.
     */
    private static final HRBaseServiceHelper evalTempService = new HRBaseServiceHelper("bes_evaltemp");
    /**
     * 保存校验
     *
     * @param entity
     * @return
     */
    public static CheckValidateMsg scoreIndicatorSetSaveCheck(DynamicObject entity) {
        CheckValidateMsg checkValidateMsg = new CheckValidateMsg();

        DynamicObjectCollection contentEntity = entity.getDynamicObjectCollection("contententryentity");
        // A null or empty content collection fails at once without any messages.
        if (CollectionUtils.isEmpty(contentEntity)) {
            checkValidateMsg.setPass(false);
            return checkValidateMsg;
        }

        //第一层校验不通过则不执行后续的规则
        List<String> firLayerMsgList = validateFieldMustInput(contentEntity);
        if (CollectionUtils.isNotEmpty(firLayerMsgList)) {
            checkValidateMsg.setPass(false);
            // Note type stays 0 here even when several rows produced messages.
            checkValidateMsg.setNoteType(0);
            checkValidateMsg.setMsgList(firLayerMsgList);
            return checkValidateMsg;
        }

        List<String> secLayerMsgList = new ArrayList<>(10);
        List<String> duplicateContNames = new ArrayList<>(10);
        // visited detects repeats, and duplicateContNames keeps each repeated name once, in the
        // order it first repeats. For example, names A, B, A, A give one message for A.
        Set<String> visited = new HashSet<>(16);
        for (DynamicObject content : contentEntity) {
            String contentName = content.getString("contentname");
            if (!visited.add(contentName) && !duplicateContNames.contains(contentName)) {
                duplicateContNames.add(contentName);
            }
        }
        duplicateContNames.forEach(duplicateContName -> {
            secLayerMsgList.add(
                    String.format(ResManager.loadKDString("“测评内容名称” 值 “%s” 已存在，请输入其他值。",
                                    "EvalTaskContCheckHelper_4",
                                    "hrmp-bes-business", new Object[0]),
                            duplicateContName));
        });
        // One existence query runs per row. In the second layer, the template messages come after
        // the duplicate-name messages.
        for (DynamicObject content : contentEntity) {
            if (!evalTempService.isExists(content.get("evaltemp.id"))){
                secLayerMsgList.add(
                        String.format(ResManager.loadKDString("测评内容“%s”中使用的测评模板已被删除，请重新选择。",
                                        "EvalTaskContCheckHelper_5",
                                        "hrmp-bes-business", new Object[0]),content.getString("contentname")));
            }
        }
        if (CollectionUtils.isNotEmpty(secLayerMsgList)) {
            checkValidateMsg.setPass(false);
            // Note type is 1 for several messages and 0 for one.
            checkValidateMsg.setNoteType(secLayerMsgList.size()>1?1:0);
            checkValidateMsg.setMsgList(secLayerMsgList);
            return checkValidateMsg;
        }


        List<String> thrLayerMsgList = new ArrayList<>(10);
        for (DynamicObject content : contentEntity) {
            // Every row needs at least one entry in indicatorsubentry. Each row without one gets
            // its own message.
            DynamicObjectCollection indicatorSubentry = content.getDynamicObjectCollection("indicatorsubentry");
            if (CollectionUtils.isEmpty(indicatorSubentry)) {
                thrLayerMsgList.add(
                        String.format(ResManager.loadKDString("%s：请先添加指标。",
                                        "EvalTaskContCheckHelper_6",
                                        "hrmp-bes-business", new Object[0]),
                                content.getString("contentname")));
            }
        }
        if (CollectionUtils.isNotEmpty(thrLayerMsgList)) {
            checkValidateMsg.setPass(false);
            checkValidateMsg.setNoteType(0);
            checkValidateMsg.setMsgList(thrLayerMsgList);
            return checkValidateMsg;
        }

        // The indicator helper's msg replaces the one built here, so its pass state and messages
        // are what the caller sees.
        checkValidateMsg = EvalTaskIndicatorCheckHelper.scoreIndicatorSetSaveCheck(entity);
        return checkValidateMsg;
    }

    /**
     * 必录字段校验
     *
     * @param contentEntity
     */
    private static List<String> validateFieldMustInput(DynamicObjectCollection contentEntity) {
        // A row without a name gets its own message and skips its other checks. For the other
        // rows, each missing field is recorded as the row name followed by a field label, and all
        // of these are joined into one message.
        List<String> msgList = new ArrayList<>(10);
        //比对必录字段
        List<String> fields = new ArrayList<>(10);
        for (DynamicObject content : contentEntity) {
            String contentName = content.getString("contentname");
            if (HRStringUtils.isEmpty(contentName)) {
                msgList.add(ResManager.loadKDString("请按要求填写“测评内容名称”。", "EvalTaskContCheckHelper_0", "hrmp-bes-business", new Object[0]));
                continue;
            }
            Object evaledObjType = content.getString("evaledobjtype");
            // Only a null value counts as missing here.
            if (Objects.isNull(evaledObjType)) {
                fields.add(String.format(ResManager.loadKDString("%s_被测评对象类别", "EvalTaskContCheckHelper_1", "hrmp-bes-business", new Object[0]), contentName));
            }
            Object evalTemp = content.getString("evaltemp");
            if (Objects.isNull(evalTemp)) {
                fields.add(String.format(ResManager.loadKDString("%s_测评模板", "EvalTaskContCheckHelper_2", "hrmp-bes-business", new Object[0]), contentName));
            }
        }
        if (CollectionUtils.isNotEmpty(fields)) {
            String res = getSplicingResults(fields);
            msgList.add(String.format(ResManager.loadKDString("请按要求填写%s。", "EvalTaskContCheckHelper_3", "hrmp-bes-business", new Object[0]), res));
        }
        return msgList;
    }

    private static String getSplicingResults(List<String> strList) {
        return strList.stream()
                .map(str -> "“" + str + "”")
                .collect(Collectors.joining("、"));
    }

    /**
     * 展示字段提示
     *
     * @param parentView 父视图
     * @param curShowPageView 当前展示的页面视图
     * @param formId
     */
    public static void showContPageFieldTip(IFormView parentView, IFormView curShowPageView , String formId) {
        // Nothing happens unless the current page is showing the form identified by formId. A null
        // current view is also ignored.
        if (curShowPageView != null && curShowPageView.getFormShowParameter().getFormId().equals(formId)) {
            String contentName = curShowPageView.getModel().getDataEntity().getString("contentname");
            if (HRStringUtils.isEmpty(contentName)){
                // Each tip carries an "isChange" delete rule on the same field key, so the tip is
                // removed once that field changes.
                FieldTip fieldTip = new FieldTip();
                fieldTip.setFieldKey("contentname");
                fieldTip.setTip(ResManager.loadKDString("值不能为空","EvalTaskContCheckHelper_7",
                        "hrmp-bes-business", new Object[0]));
                DeleteRule deleteRule = new DeleteRule();
                deleteRule.setAction("isChange");
                deleteRule.setFields(Collections.singletonList("contentname"));
                fieldTip.setDeleteRule(deleteRule);
                curShowPageView.showFieldTip(fieldTip);
                // sendFormAction on the parent view is called after each tip is shown on the
                // current page view.
                parentView.sendFormAction(curShowPageView);
            }

            // Reference fields are read with get, and a null value means the field is unset.
            Object evaledObjType = curShowPageView.getModel().getDataEntity().get("evaledobjtype");
            if (Objects.isNull(evaledObjType)) {
                FieldTip fieldTip = new FieldTip();
                fieldTip.setFieldKey("evaledobjtype");
                fieldTip.setTip(ResManager.loadKDString("值不能为空","EvalTaskContCheckHelper_7",
                        "hrmp-bes-business", new Object[0]));
                DeleteRule deleteRule = new DeleteRule();
                deleteRule.setAction("isChange");
                deleteRule.setFields(Collections.singletonList("evaledobjtype"));
                fieldTip.setDeleteRule(deleteRule);
                curShowPageView.showFieldTip(fieldTip);
                parentView.sendFormAction(curShowPageView);
            }

            Object evalTemp = curShowPageView.getModel().getDataEntity().get("evaltemp");
            if (Objects.isNull(evalTemp)) {
                FieldTip fieldTip = new FieldTip();
                fieldTip.setFieldKey("evaltemp");
                fieldTip.setTip(ResManager.loadKDString("值不能为空","EvalTaskContCheckHelper_7",
                        "hrmp-bes-business", new Object[0]));
                DeleteRule deleteRule = new DeleteRule();
                deleteRule.setAction("isChange");
                deleteRule.setFields(Collections.singletonList("evaltemp"));
                fieldTip.setDeleteRule(deleteRule);
                curShowPageView.showFieldTip(fieldTip);
                parentView.sendFormAction(curShowPageView);
            }
        }
    }

}
