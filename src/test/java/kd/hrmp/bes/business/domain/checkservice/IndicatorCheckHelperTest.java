/*
 * Checks the save validation for a standalone indicator set, whose indicators and options sit
 * directly on the set in indicatorentryentity and optentryentity. Each failing stage returns its
 * own messages: a missing maximum, equal option scores, or weights not totalling 100 once the
 * method is switched to weighted. A total that differs from the set score gives note type 2. When
 * the total falls below the score, a callback is returned; applied to the set with its parameter,
 * it rewrites the score and the maximum of the total-score row.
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
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.bes.common.dto.CheckValidateMsg;

class IndicatorCheckHelperTest {

    /** A summed indicator set (method "2"): maximum 30 plus the best option 20 give 50. */
    private static DynamicObject indicatorSet(int score, DynamicObject numeric) {
        DynamicObject choice = select("选择", 0);
        DynamicObject set = obj("calcmethod", "2", "score", score, "scoreaccuracy", 1, "carrytype", "30");
        // The total-score row takes the same value as the set score, so only the computed sum can
        // differ from them.
        add(set, "indicatorentryentity", numeric, choice, totalScore(score));
        // Option scores 20 and 0 make the best option 20, so 30 + 20 = 50 under the summed method.
        return add(set, "optentryentity", option(choice, 20), option(choice, 0));
    }

    @Test
    void failingStagesOfAnIndicatorSet() {
        DynamicObject missingMax = indicatorSet(50, number("态度", 0, 0, 30));
        // Clearing the numeric maximum trips the completeness stage, and only its messages come
        // back.
        missingMax.getDynamicObjectCollection("indicatorentryentity").get(0).set("maximum", null);
        CheckValidateMsg msg = IndicatorCheckHelper.scoreIndicatorSetSaveCheck(missingMax);
        assertFalse(msg.getPass());
        assertEquals(Arrays.asList("请按要求填写测评指标“态度”的“最大值”。", "1个测评指标的信息不完整，请先按要求填写。"), msg.getMsgList());

        DynamicObject sameOptions = indicatorSet(50, number("态度", 0, 0, 30));
        // Both options now score 20, which the check rejects as identical option scores.
        sameOptions.getDynamicObjectCollection("optentryentity").get(1).set("optscore", dec(20));
        msg = IndicatorCheckHelper.scoreIndicatorSetSaveCheck(sameOptions);
        assertEquals(Arrays.asList("测评指标“选择”的所有选项分值不能相同。", "1个测评指标的信息填写不合规，请重新填写。"), msg.getMsgList());

        DynamicObject weighted = indicatorSet(50, number("态度", 70, 0, 30));
        // Method 1 makes the weights count: 70 for the numeric row plus 20 for the choice row at
        // index 1 is 90, not 100.
        weighted.set("calcmethod", "1");
        weighted.getDynamicObjectCollection("indicatorentryentity").get(1).set("weight", dec(20));
        msg = IndicatorCheckHelper.scoreIndicatorSetSaveCheck(weighted);
        assertEquals(0, msg.getNoteType());
        assertEquals(Collections.singletonList("指标权重之和需要为100%。"), msg.getMsgList());
    }

    @Test
    void totalAboveTheSetScoreAsksToContinue() {
        // Set score 40 against total 50: the note asks whether to continue and offers no callback.
        CheckValidateMsg msg = IndicatorCheckHelper.scoreIndicatorSetSaveCheck(indicatorSet(40, number("态度", 0, 0, 30)));
        assertFalse(msg.getPass());
        assertEquals(2, msg.getNoteType());
        assertEquals(Collections.singletonList("当前总分50，超过了总分40，确定继续？"), msg.getMsgList());
        assertNull(msg.getCallBackFun());
    }

    @Test
    void totalBelowTheSetScoreOffersACallBackThatSetsTheScore() {
        // The set is saved and reloaded through the store, so the callback works on a persisted
        // object.
        HRBaseServiceHelper sets = new HRBaseServiceHelper("bes_evaltemp");
        DynamicObject stored = indicatorSet(60, number("态度", 0, 0, 30));
        sets.save(stored);
        DynamicObject set = sets.loadSingle(stored.getPkValue());
        CheckValidateMsg msg = IndicatorCheckHelper.scoreIndicatorSetSaveCheck(set);
        assertFalse(msg.getPass());
        assertEquals(2, msg.getNoteType());
        assertEquals(Collections.singletonList("当前总分50，不满足总分60，确认修改总分为50？"), msg.getMsgList());

        // The callback returns the same object it was given, after setting its score to the
        // computed 50.
        assertSame(set, msg.getCallBackFun().apply(set, msg.getCallBackFunParam()));
        assertEquals(50, set.getInt("score"));
        DynamicObjectCollection rows = set.getDynamicObjectCollection("indicatorentryentity");
        // Row 2 is the total-score row, moved from 60 to 50, while the numeric row keeps its own
        // maximum of 30.
        assertEquals(0, dec(50).compareTo(rows.get(2).getBigDecimal("maximum")));
        assertEquals(0, dec(30).compareTo(rows.get(0).getBigDecimal("maximum")));

        // with no overall entry only the score changes
        DynamicObject noTotal = indicatorSet(60, number("态度", 0, 0, 30));
        // Removing the total-score row shows that the callback still sets the score without that
        // row.
        noTotal.getDynamicObjectCollection("indicatorentryentity").remove(2);
        msg = IndicatorCheckHelper.scoreIndicatorSetSaveCheck(noTotal);
        assertSame(noTotal, msg.getCallBackFun().apply(noTotal, msg.getCallBackFunParam()));
        assertEquals(50, noTotal.getInt("score"));
    }
}
