/*
 * Tests EvalTaskBasicInfoHelper.judgingDate on a task's start date and planned end date. With
 * autostart "1", a start after the planned end fails with note type 1 and a single message. An
 * equal or earlier start passes, as do autostart "0" and a task with no fields set.
 */
package kd.hrmp.bes.business.domain.evalsubtask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.bes.common.dto.CheckValidateMsg;

class EvalTaskBasicInfoHelperTest {

    /**
     * Builds an unsaved task whose dates come from epoch milliseconds, so only how the two numbers
     * compare matters.
     */
    private static CheckValidateMsg judge(String autoStart, long startMillis, long planEndMillis) {
        DynamicObject task = new DynamicObject();
        task.set("autostart", autoStart);
        task.set("startdate", new Date(startMillis));
        task.set("planenddate", new Date(planEndMillis));
        return EvalTaskBasicInfoHelper.judgingDate(task);
    }

    @Test
    void autoStartAfterThePlannedEndFailsWithItsMessage() {
        CheckValidateMsg msg = judge("1", 2000L, 1000L);
        assertFalse(msg.getPass());
        assertEquals(1, msg.getNoteType());
        assertEquals(Collections.singletonList("“计划结束日期”应晚于或等于“开始日期”。"), msg.getMsgList());
    }

    @Test
    void startOnOrBeforeThePlannedEndOrNoAutoStartPasses() {
        assertTrue(judge("1", 1000L, 1000L).getPass());
        assertTrue(judge("1", 1000L, 2000L).getPass());
        // The same reversed dates that fail under "1" pass under "0" with no message, so the date
        // order is not checked for "0".
        CheckValidateMsg manual = judge("0", 2000L, 1000L);
        assertTrue(manual.getPass());
        assertTrue(manual.getMsgList().isEmpty());
        assertTrue(EvalTaskBasicInfoHelper.judgingDate(new DynamicObject()).getPass());
    }
}
