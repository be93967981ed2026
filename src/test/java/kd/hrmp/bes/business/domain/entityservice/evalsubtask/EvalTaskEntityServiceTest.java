/*
 * Tests the read queries of EvalTaskEntityService on tasks saved through EvalTaskData.task. The
 * tests read status and process mode for chosen ids, and a content's origin fields by task and
 * content id. They also map contents and indicators by id and pick the tasks due to start or end
 * automatically. Because the store can hold tasks from other tests, the due-task test keeps only
 * the ids it created before comparing.
 */
package kd.hrmp.bes.business.domain.entityservice.evalsubtask;

import static kd.hrmp.bes.business.domain.entityservice.evalsubtask.EvalTaskData.ids;
import static kd.hrmp.bes.business.domain.entityservice.evalsubtask.EvalTaskData.row;
import static kd.hrmp.bes.business.domain.entityservice.evalsubtask.EvalTaskData.rows;
import static kd.hrmp.bes.business.domain.entityservice.evalsubtask.EvalTaskData.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

class EvalTaskEntityServiceTest {

    /**
     * Milliseconds in one day, used to place dates one day before and one day after now.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private final EvalTaskEntityService service = new EvalTaskEntityService();

    private static long entryId(DynamicObject obj, String entry, int index) {
        return obj.getDynamicObjectCollection(entry).get(index).getLong("id");
    }

    @Test
    void statusByIdsReadsEachAskedTask() {
        DynamicObject waiting = task("evaltaskstatus", "B", "processmode", "1");
        DynamicObject running = task("evaltaskstatus", "C", "processmode", "2");
        // A third task with status D is not asked for, so it must be absent from the two results.
        task("evaltaskstatus", "D");

        DynamicObject[] found = service.queryStatusById(new Object[] {waiting.getLong("id"), running.getLong("id")});
        Map<Long, String> statusById = Stream.of(found)
            .collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> obj.getString("evaltaskstatus") + obj.getString("processmode")));
        assertEquals(2, found.length);
        assertEquals("B1", statusById.get(waiting.getLong("id")));
        assertEquals("C2", statusById.get(running.getLong("id")));
    }

    @Test
    void contentOriginByContentIdGivesThatContentsFieldsOrThrows() {
        DynamicObject task = task("realorcryptonym", "2", "contententryentity", rows(
            row("anonmode", "10", "evalmainbody", "20", "scoreaccuracy", 2),
            row("anonmode", "20", "evalmainbody", "10", "nologinsetting", "1", "scoreaccuracy", 1)));
        Long taskId = task.getLong("id");
        long c1 = entryId(task, "contententryentity", 0);
        long c2 = entryId(task, "contententryentity", 1);

        // The task-level realorcryptonym and the second content's anonmode, evalmainbody and
        // nologinsetting come back in one object.
        DynamicObject second = service.queryOriginEvalTaskByContentId(taskId, c2);
        assertEquals("2", second.getString("realorcryptonym"));
        assertEquals("20", second.getString("anonmode"));
        assertEquals("10", second.getString("evalmainbody"));
        assertEquals("1", second.getString("nologinsetting"));
        // A null task id with a content id yields a list, and the single-argument form here gives
        // the values of c1.
        assertEquals("10", service.queryOriginEvalTaskTypeByContentId(null, c1).get(0).getString("anonmode"));
        assertEquals("10", service.queryOriginEvalTaskByContentId(taskId).getString("anonmode"));
        Long otherTaskId = task("contententryentity", rows(row())).getLong("id");
        // Asking for c2 under a task it does not belong to throws KDBizException.
        assertThrows(KDBizException.class, () -> service.queryOriginEvalTaskByContentId(otherTaskId, c2));

        // Keyed by content id, each value carries that content's scoreaccuracy and evalmainbody.
        Map<Long, DynamicObject> byContent = service.queryContentOriginByContentId(Arrays.asList(c1, c2));
        assertEquals(new HashSet<>(Arrays.asList(c1, c2)), byContent.keySet());
        assertEquals(2, byContent.get(c1).getInt("scoreaccuracy"));
        assertEquals("20", byContent.get(c1).getString("evalmainbody"));
    }

    @Test
    void indicatorMapHoldsTheIndicatorsOfTheAskedContents() {
        DynamicObject task = task("contententryentity", rows(
            row("indicatorsubentry", rows(
                row("areacode", "0", "indicatortype", "C", "weight", new BigDecimal("40")),
                row("areacode", "2", "indicatortype", "A", "indicatorclassify", "2"))),
            row("indicatorsubentry", rows(row("areacode", "0")))));
        long c1 = entryId(task, "contententryentity", 0);
        DynamicObject content = task.getDynamicObjectCollection("contententryentity").get(0);
        long i1 = entryId(content, "indicatorsubentry", 0);
        long i2 = entryId(content, "indicatorsubentry", 1);

        // Only c1 is asked for, so the second content's indicator is absent, and each indicator id
        // maps to a row that also holds its contentid.
        Map<Long, DynamicObject> byIndicator = service.queryContentIndicatorOriginByContentId(Collections.singletonList(c1));
        assertEquals(new HashSet<>(Arrays.asList(i1, i2)), byIndicator.keySet());
        assertEquals(c1, byIndicator.get(i1).getLong("contentid"));
        // compareTo ignores scale, so 40 read back with another scale still matches.
        assertEquals(0, new BigDecimal("40").compareTo(byIndicator.get(i1).getBigDecimal("weight")));
        assertEquals("A", byIndicator.get(i2).getString("indicatortype"));
        assertEquals("2", byIndicator.get(i2).getString("indicatorclassify"));
    }

    @Test
    void tasksDueForAutoStartAndCompleteAreThoseOfTheRightStatusAndDate() {
        Date yesterday = new Date(System.currentTimeMillis() - DAY);
        Date tomorrow = new Date(System.currentTimeMillis() + DAY);
        // Each near miss differs from a due task in one respect: a later date, autostart 0, a
        // missing date, or a different status.
        DynamicObject dueStart = task("autostart", "1", "evaltaskstatus", "B", "startdate", yesterday);
        DynamicObject laterStart = task("autostart", "1", "evaltaskstatus", "B", "startdate", tomorrow);
        DynamicObject manualStart = task("autostart", "0", "evaltaskstatus", "B", "startdate", yesterday);
        // dueEnd also has autostart 1 and a past startdate, but status C keeps it out of the start
        // result.
        DynamicObject dueEnd = task("autostart", "1", "autoend", "1", "evaltaskstatus", "C", "startdate", yesterday,
            "planenddate", yesterday);
        DynamicObject laterEnd = task("autoend", "1", "evaltaskstatus", "C", "planenddate", tomorrow);
        DynamicObject undatedStart = task("autostart", "1", "evaltaskstatus", "B");
        DynamicObject undatedEnd = task("autoend", "1", "evaltaskstatus", "C");
        Set<Long> ours = ids(dueStart, laterStart, manualStart, dueEnd, laterEnd, undatedStart, undatedEnd);

        // retainAll drops tasks saved by other tests, leaving only this test's own ids.
        Set<Long> toStart = ids(service.queryNeedStartUpData());
        toStart.retainAll(ours);
        Set<Long> toComplete = ids(service.queryNeedCompleteData());
        toComplete.retainAll(ours);
        assertEquals(ids(dueStart), toStart);
        assertEquals(ids(dueEnd), toComplete);
    }
}
