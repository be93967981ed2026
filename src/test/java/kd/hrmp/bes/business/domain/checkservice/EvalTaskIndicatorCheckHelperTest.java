/*
 * Exercises the save check for evaluation task contents. Each test builds a task whose
 * contententryentity rows hold a numeric indicator, a choice indicator weighted 40 and a
 * total-score row. It passes the task through check and compares the pass flag, note type and
 * message list. The cases cover a missing weight, values outside their range, weights that do not
 * sum to 100, and a total that differs from the content score; with several contents, one combined
 * message list is returned.
 */
package kd.hrmp.bes.business.domain.checkservice;

import static kd.hrmp.bes.business.domain.checkservice.CheckData.add;
import static kd.hrmp.bes.business.domain.checkservice.CheckData.dec;
import static kd.hrmp.bes.business.domain.checkservice.CheckData.number;
import static kd.hrmp.bes.business.domain.checkservice.CheckData.obj;
import static kd.hrmp.bes.business.domain.checkservice.CheckData.option;
import static kd.hrmp.bes.business.domain.checkservice.CheckData.select;
import static kd.hrmp.bes.business.domain.checkservice.CheckData.totalScore;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.bes.common.dto.CheckValidateMsg;

class EvalTaskIndicatorCheckHelperTest {

    /** A weighted content: 60% of maximum 10 plus 40% of the best option 10 give 10. */
    private static DynamicObject content(int score, DynamicObject numeric) {
        // The choice indicator keeps weight 40, so a numeric indicator weighted 60 completes the
        // 100 the check demands.
        DynamicObject choice = select("选择", 40);
        DynamicObject content = obj("contentname", "A", "calcmethod", "1", "score", score, "scoreaccuracy", 2);
        add(content, "indicatorsubentry", numeric, choice, totalScore(100));
        // Options score 5 and 10 and the best one counts, so 0.6 × 10 + 0.4 × 10 gives the total
        // of 10.
        return add(content, "optsubentry", option(choice, 5), option(choice, 10));
    }

    private static CheckValidateMsg check(DynamicObject... contents) {
        // Wraps the contents in one task object so every test goes through the same entry point.
        return EvalTaskIndicatorCheckHelper.scoreIndicatorSetSaveCheck(add(obj(), "contententryentity", contents));
    }

    @Test
    void requiredWeightUnderWeightedMethod() {
        CheckValidateMsg msg = check(content(10, number("态度", 0, 0, 10)));
        assertFalse(msg.getPass());
        // A missing field gives note type 1: a first line naming the content, then one line per
        // gap, then a count line.
        assertEquals(1, msg.getNoteType());
        assertEquals(Arrays.asList("测评内容“A”保存失败：", "请按要求填写测评指标“态度”的“指标权重”。", "1个测评指标的信息不完整，请按要求填写。"),
                msg.getMsgList());
    }

    @Test
    void maximumAboveMinimumAndReasonThresholdsInsideTheRange() {
        DynamicObject content = content(10, number("态度", 60, 10, 10));
        // Reason thresholds -1 and 12 lie outside the 0 to 10 range set by minimum and maximum, so
        // both are reported in one line, with the range printed to two decimals as scoreaccuracy 2
        // asks.
        DynamicObject overall = obj("areacode", "2", "indicatortype", "C", "indicatorname", "综合",
                "minimum", dec(0), "maximum", dec(10), "needresscorebelow", dec(-1), "needresscorehigh", dec(12));
        add(content, "indicatorsubentry", overall);
        CheckValidateMsg msg = check(content);
        assertFalse(msg.getPass());
        assertEquals(Arrays.asList("测评内容“A”保存失败：", "测评指标“态度”的“最大值”必须大于“最小值”。",
                "测评指标“综合”的“需要原因（分值低于）”需要在【0.00 - 10.00】之间、“需要原因（分值高于）”需要在【0.00 - 10.00】之间。",
                "2个测评指标的信息填写不合规，请重新填写。"), msg.getMsgList());
    }

    @Test
    void weightsMustSumToHundred() {
        // Weights 50 + 40 = 90, so the sum rule fails with note type 0 and a single message
        // prefixed by the content name.
        CheckValidateMsg msg = check(content(10, number("态度", 50, 0, 10)));
        assertFalse(msg.getPass());
        assertEquals(0, msg.getNoteType());
        assertEquals(Collections.singletonList("“A”：指标权重之和需要为100%。"), msg.getMsgList());
    }

    @Test
    void totalComparedWithTheContentScore() {
        assertTrue(check(content(10, number("态度", 60, 0, 10))).getPass());

        // Score 12 is above the computed total 10; this shortfall gives note type 0 and blocks the
        // save.
        CheckValidateMsg below = check(content(12, number("态度", 60, 0, 10)));
        assertFalse(below.getPass());
        assertEquals(0, below.getNoteType());
        assertEquals(Collections.singletonList("A：当前总分10，不满足总分12，请设置所有指标最大分值*权重之和为12。"), below.getMsgList());

        DynamicObject second = content(9, number("态度", 60, 0, 10));
        second.set("contentname", "B");
        // Totals above the score give note type 2; each of the two contents gets a line, and only
        // the last line ends with the question asking to allow it.
        CheckValidateMsg above = check(content(8, number("态度", 60, 0, 10)), second);
        assertFalse(above.getPass());
        assertEquals(2, above.getNoteType());
        assertEquals(Arrays.asList("A：当前总分10，超过了总分8。", "B：当前总分10，超过了总分9。确定允许总分超上限？"), above.getMsgList());
    }
}
