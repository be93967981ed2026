/*
 * Tests that the AI input builder turns each requested evaluation content of a saved task into one
 * input object, with an evaluation mode and a rendered text. Each test builds the task, its
 * contents, areas and indicators through the shared test-data helpers, then saves it. Track
 * records are saved after that, because they need the saved task id. The assertions fix three
 * things: the output order, the mode chosen from scoring, comment indicators, groups and total
 * area, and the key phrases of the text.
 */
package kd.hrmp.bes.business.domain.evaltask.aiInfoHelper;

import static kd.hrmp.bes.business.domain.evaltask.EvalAITestData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.bes.business.domain.evaltask.aidto.EvalAIDataInputDTO;
import kd.hrmp.bes.common.enums.EvalModeEnum;

class EvalAIServiceHelperTest {

    @Test
    void evalResultDataForAIRendersScoredThenUnscoredContent() {
        // Across both tests a content with type "20" gets a SCORE mode and one with "10" a NOSCORE
        // mode. A last argument of "1" gives a WITH_TOTAL_AREA mode.
        DynamicObject task = task("年度评议");
        DynamicObject scored = content(task, "业绩评议", "20", "0");
        DynamicObject scoreArea = area(scored, "0");
        // The nonzero last arguments 1 and 2 put these indicators in groups, which yields the
        // IND_GROUP part of the mode. The "D" indicator below yields the WITH_EVAL part.
        indicator(scored, "业绩", "C", scoreArea, 1L);
        indicator(scored, "能力", "C", scoreArea, 2L);
        indicator(scored, "评语", "D", scoreArea, 0L);
        DynamicObject unscored = content(task, "总体评议", "10", "1");
        DynamicObject total = indicator(unscored, "总体评价", "A", area(unscored, "2"), 0L);
        long taskId = save(task);

        // Each scored track carries a total, then pairs of group id and group score. The
        // per-person average is (85.5 + 72) / 2 = 78.75, which the text shows rounded to one
        // decimal as 78.8.
        saveTracks(track(taskId, scored, "张三", "85.5", 1L, "40.5", 2L, "45"),
            track(taskId, scored, "李四", "72", 1L, "30", 2L, "42"),
            votes(track(taskId, unscored, "王五", null), total, "优秀", 1, "3", "0.75"));

        // The request lists the unscored content first, yet the result lists the scored one first.
        // Output order follows the task's content order, not the request order.
        List<EvalAIDataInputDTO> inputs = new EvalAIServiceHelper().evalResultDataForAI(taskId,
            Arrays.asList(Collections.singletonMap(unscored.getLong("id"), false),
                Collections.singletonMap(scored.getLong("id"), true)));

        assertEquals(2, inputs.size());
        EvalAIDataInputDTO scoredInput = inputs.get(0);
        assertEquals(scored.getLong("id"), scoredInput.getEvalContentId());
        assertEquals(EvalModeEnum.SCORE_WITH_EVAL_AND_IND_GROUP, scoredInput.getEvaModeType());
        String scoredText = scoredInput.getInputInfoStr();
        assertTrue(scoredText.contains("业绩评议"), scoredText);
        assertTrue(scoredText.contains("张三（NO-张三） 总分 85.5"), scoredText);
        assertTrue(scoredText.contains("李四（NO-李四） 总分 72"), scoredText);
        assertTrue(scoredText.contains("分组（业绩）得分 40.5"), scoredText);
        assertTrue(scoredText.contains("人均分：78.8"), scoredText);

        EvalAIDataInputDTO unscoredInput = inputs.get(1);
        assertEquals(unscored.getLong("id"), unscoredInput.getEvalContentId());
        assertEquals(EvalModeEnum.NOSCORE_NO_EVAL_NO_IND_GROUP_WITH_TOTAL_AREA, unscoredInput.getEvaModeType());
        String unscoredText = unscoredInput.getInputInfoStr();
        assertTrue(unscoredText.contains("人员 王五"), unscoredText);
        assertTrue(unscoredText.contains("总体评价：优秀 3票（0.75）"), unscoredText);
    }

    @Test
    void modeFollowsScoringCommentsGroupsAndTotalArea() {
        DynamicObject task = task("模式");
        DynamicObject orgScored = content(task, "机构评议", "20", "0");
        // With object type "20" the org rows become the objects, and their names are joined in
        // entry order as asserted below.
        orgScored.set("evaledobjtype", "20");
        indicator(orgScored, "效率", "C", area(orgScored, "0"), 0L);
        orgScored.getDynamicObjectCollection("objinfoorgsubentry").addNew().set("orgname", "研发部");
        orgScored.getDynamicObjectCollection("objinfoorgsubentry").addNew().set("orgname", "市场部");
        DynamicObject commentGroups = content(task, "评语分组", "10", "0");
        DynamicObject area = area(commentGroups, "0");
        indicator(commentGroups, "协作", "A", area, 1L);
        indicator(commentGroups, "建议", "D", area, 0L);
        DynamicObject groupsTotal = content(task, "分组总评", "10", "1");
        indicator(groupsTotal, "协作", "B", area(groupsTotal, "0"), 1L);
        indicator(groupsTotal, "总评", "A", area(groupsTotal, "2"), 0L);
        // This content is saved but not requested, so it must not appear in the result.
        content(task, "未查询", "20", "0");
        long taskId = save(task);

        List<EvalAIDataInputDTO> inputs = new EvalAIServiceHelper().evalResultDataForAI(taskId,
            Arrays.asList(Collections.singletonMap(groupsTotal.getLong("id"), false),
                Collections.singletonMap(orgScored.getLong("id"), true),
                Collections.singletonMap(commentGroups.getLong("id"), false)));

        // The result keeps the task's content order and drops the unrequested content. Three
        // contents are requested, and three inputs come back.
        assertEquals(Arrays.asList(orgScored.getLong("id"), commentGroups.getLong("id"), groupsTotal.getLong("id")),
            inputs.stream().map(EvalAIDataInputDTO::getEvalContentId).collect(Collectors.toList()));
        assertEquals(Arrays.asList(EvalModeEnum.SCORE_NO_EVAL_NO_IND_GROUP,
                EvalModeEnum.NOSCORE_WITH_EVAL_AND_IND_GROUP_WITHOUT_TOTAL_AREA,
                EvalModeEnum.NOSCORE_NO_EVAL_WITH_IND_GROUP_WITH_TOTAL_AREA),
            inputs.stream().map(EvalAIDataInputDTO::getEvaModeType).collect(Collectors.toList()));
        assertTrue(inputs.get(0).getInputInfoStr().contains("研发部、市场部"), inputs.get(0).getInputInfoStr());
    }
}
