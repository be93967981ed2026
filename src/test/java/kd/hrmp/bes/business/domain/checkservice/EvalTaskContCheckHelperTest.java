/*
 * Checks EvalTaskContCheckHelper's save check on a task's contents and its field-tip display on
 * the content page. Templates are saved to the bes_evaltemp store first, so existing and deleted
 * ones differ. Each check test reads the pass flag, the note type and the ordered messages. The
 * layers run in this order: required fields (note type 0), then duplicate names and deleted
 * templates (1), then missing indicators, then indicator score checks such as exceeding the total
 * (2).
 */
package kd.hrmp.bes.business.domain.checkservice;

import static kd.hrmp.bes.business.domain.checkservice.CheckData.add;
import static kd.hrmp.bes.business.domain.checkservice.CheckData.number;
import static kd.hrmp.bes.business.domain.checkservice.CheckData.obj;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FieldTip;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.bes.common.dto.CheckValidateMsg;

class EvalTaskContCheckHelperTest {

    /**
     * Templates are really saved and deleted here, so the check can tell a missing template row
     * from an existing one.
     */
    private static final HRBaseServiceHelper TEMPLATES = new HRBaseServiceHelper("bes_evaltemp");

    private static DynamicObject storedTemplate() {
        DynamicObject template = TEMPLATES.generateEmptyDynamicObject();
        template.set("name", "模板");
        TEMPLATES.save(template);
        return template;
    }

    /** A content that passes every layer: weights 60 and 40 with maxima 10 and 10 reach its score 10. */
    private static DynamicObject content(String name, DynamicObject template) {
        // calcmethod "1" sums weighted maxima: 60% of 10 plus 40% of 10 gives the 10 this content
        // allows.
        DynamicObject content = obj("contentname", name, "evaledobjtype", "10", "evaltemp", template,
                "calcmethod", "1", "score", 10, "scoreaccuracy", 2);
        return add(content, "indicatorsubentry", number("态度", 60, 0, 10), number("能力", 40, 0, 10));
    }

    private static DynamicObject task(DynamicObject... contents) {
        // Code "1" makes a real-name task, so only content checks apply.
        return add(obj("realorcryptonym", "1"), "contententryentity", contents);
    }

    @Test
    void missingRequiredFieldsFailFirst() {
        DynamicObject noName = content("", storedTemplate());
        DynamicObject noTypeNoTemplate = obj("contentname", "A", "evaledobjtype", null, "evaltemp", null);
        // The second content also lacks indicators, yet no indicator message appears, so failing
        // the required fields stops the later layers.
        CheckValidateMsg msg = EvalTaskContCheckHelper.scoreIndicatorSetSaveCheck(task(noName, noTypeNoTemplate));
        assertFalse(msg.getPass());
        assertEquals(0, msg.getNoteType());
        // The missing-field message for a named content is prefixed with its name, "A_".
        assertEquals(Arrays.asList("请按要求填写“测评内容名称”。", "请按要求填写“A_被测评对象类别”、“A_测评模板”。"), msg.getMsgList());
    }

    @Test
    void duplicateNamesAndDeletedTemplates() {
        DynamicObject deleted = storedTemplate();
        // The template was saved and then deleted, so content B refers to a row that no longer
        // exists.
        TEMPLATES.delete(new Object[] {deleted.getPkValue()});
        DynamicObject template = storedTemplate();
        CheckValidateMsg msg = EvalTaskContCheckHelper.scoreIndicatorSetSaveCheck(
                task(content("A", template), content("A", template), content("B", deleted)));
        assertFalse(msg.getPass());
        assertEquals(1, msg.getNoteType());
        assertEquals(Arrays.asList("“测评内容名称” 值 “A” 已存在，请输入其他值。", "测评内容“B”中使用的测评模板已被删除，请重新选择。"),
                msg.getMsgList());
    }

    @Test
    void contentWithoutIndicators() {
        // A passes, and B has a name, type and template but no indicatorsubentry rows; the message
        // is prefixed with "B：".
        CheckValidateMsg msg = EvalTaskContCheckHelper.scoreIndicatorSetSaveCheck(
                task(content("A", storedTemplate()), obj("contentname", "B", "evaledobjtype", "20", "evaltemp", storedTemplate())));
        assertFalse(msg.getPass());
        assertEquals(Collections.singletonList("B：请先添加指标。"), msg.getMsgList());
    }

    @Test
    void contentsThatPassGoOnToTheIndicatorCheck() {
        DynamicObject content = content("A", storedTemplate());
        assertTrue(EvalTaskContCheckHelper.scoreIndicatorSetSaveCheck(task(content)).getPass());

        // With score 8, the weighted total of 10 exceeds it. The message carries both numbers and
        // asks for confirmation, under note type 2.
        content.set("score", 8);
        CheckValidateMsg msg = EvalTaskContCheckHelper.scoreIndicatorSetSaveCheck(task(content));
        assertFalse(msg.getPass());
        assertEquals(2, msg.getNoteType());
        assertEquals(Collections.singletonList("A：当前总分10，超过了总分8。确定允许总分超上限？"), msg.getMsgList());
    }

    @Test
    void emptyFieldsOfTheContentPageGetFieldTips() {
        // Both views start with empty data; the page's entity name is what the helper compares
        // with its third argument.
        FormView parent = new FormView("bes_evaltask", new DynamicObject());
        FormView page = new FormView("bes_evaltaskcont", new DynamicObject());
        EvalTaskContCheckHelper.showContPageFieldTip(parent, page, "bes_evaltaskcont");

        // One tip per empty required field, in this order, each saying the value may not be empty.
        assertEquals(Arrays.asList("contentname", "evaledobjtype", "evaltemp"),
                page.getFieldTips().stream().map(FieldTip::getFieldKey).collect(Collectors.toList()));
        for (FieldTip tip : page.getFieldTips()) {
            assertEquals("值不能为空", tip.getTip());
            // Each tip's delete rule fires on "isChange" of its own field only, so editing a field
            // clears just its tip.
            assertEquals("isChange", tip.getDeleteRule().getAction());
            assertEquals(Collections.singletonList(tip.getFieldKey()), tip.getDeleteRule().getFields());
        }
        // The parent sends the page's actions once per tip, so the page appears three times.
        assertEquals(Arrays.asList(page, page, page), parent.getSentActions());

        FormView filled = new FormView("bes_evaltaskcont", obj("contentname", "A", "evaledobjtype", "10", "evaltemp", storedTemplate()));
        EvalTaskContCheckHelper.showContPageFieldTip(parent, filled, "bes_evaltaskcont");
        FormView otherPage = new FormView("bes_other", new DynamicObject());
        // This page has empty fields too, but its entity differs from the one passed, so it gets
        // no tips.
        EvalTaskContCheckHelper.showContPageFieldTip(parent, otherPage, "bes_evaltaskcont");
        assertTrue(filled.getFieldTips().isEmpty() && otherPage.getFieldTips().isEmpty());
        // The filled page and the other page add no sends, so the count stays at the 3 from the
        // first call.
        assertEquals(3, parent.getSentActions().size());
    }
}
