/*
 * Tests the subtask queries of EvalSubTaskEntityService against one saved task with two contents,
 * c1 and c2. sub saves a subtask tied to the task and to a content id, plus extra field pairs.
 * This lets each test place matching rows next to near misses: a removed row, a row of the other
 * content, or a row of another evaluated object. The assertions compare sets of ids, so result
 * order is not tested.
 */
package kd.hrmp.bes.business.domain.entityservice.evalsubtask;

import static kd.hrmp.bes.business.domain.entityservice.evalsubtask.EvalTaskData.fill;
import static kd.hrmp.bes.business.domain.entityservice.evalsubtask.EvalTaskData.ids;
import static kd.hrmp.bes.business.domain.entityservice.evalsubtask.EvalTaskData.row;
import static kd.hrmp.bes.business.domain.entityservice.evalsubtask.EvalTaskData.rows;
import static kd.hrmp.bes.business.domain.entityservice.evalsubtask.EvalTaskData.task;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class EvalSubTaskEntityServiceTest {

    private final EvalSubTaskEntityService service = new EvalSubTaskEntityService();

    /**
     * Fields are initialised in declaration order, so the task is saved before taskId and the
     * content ids are read from it.
     */
    private final DynamicObject task = task("contententryentity", rows(row(), row()));

    private final long taskId = task.getLong("id");

    private final long c1 = task.getDynamicObjectCollection("contententryentity").get(0).getLong("id");

    private final long c2 = task.getDynamicObjectCollection("contententryentity").get(1).getLong("id");

    private DynamicObject sub(long contentId, Object... values) {
        DynamicObject sub = service.generateEmptyDynamicObject();
        // The whole task object is set, while taskcontentid holds the content id as a plain long.
        sub.set("evaltask", task);
        sub.set("taskcontentid", contentId);
        // fill runs before save, so every extra field is stored with the row.
        service.save(fill(sub, values));
        return sub;
    }

    private static DynamicObject employee(long id) {
        return row("id", id);
    }

    @Test
    void singleKeyLookupsFindTheLiveSubtasksOfOneContent() {
        DynamicObject inner = sub(c1, "evalinternalper", employee(7L), "evaluatornumber", "001");
        // The same evaluator and number marked removed, then the same evaluator under c2: neither
        // may appear in the c1 results.
        sub(c1, "evalinternalper", employee(7L), "evaluatornumber", "001", "removemark", true);
        sub(c2, "evalinternalper", employee(7L), "evaluatornumber", "001");
        DynamicObject outsider = sub(c1, "evaloutsiderentryid", 88L);
        DynamicObject anon = sub(c1, "evaluatoranonentryid", 99L, "evaluatornumber", "002");

        // Each single-key query takes the key, the task id and the content id, and here returns
        // only the live c1 row.
        assertEquals(ids(inner), ids(service.queryByEvalInterId(7L, taskId, c1)));
        assertEquals(ids(outsider), ids(service.queryByEvalOutEntryId(88L, taskId, c1)));
        assertEquals(ids(anon), ids(service.queryByEvaluatorAnonEntryId(99L, taskId, c1)));
        assertEquals(ids(inner), ids(service.queryByevaluatorNumber("001", taskId, c1)));
    }

    @Test
    void listLookupsMatchAnyKeyForOneEvaluatedObject() {
        DynamicObject p1 = sub(c1, "objinfoperentryid", 11L, "perdatasource", "1", "accountanon", "A1",
            "evaluatornumber", "001", "evaluatoranonentryid", 21L);
        DynamicObject p2 = sub(c1, "objinfoperentryid", 11L, "perdatasource", "2", "accountanon", "A2",
            "evaluatornumber", "002", "evaluatoranonentryid", 22L, "removemark", true);
        // Object 12 shares account A1 and number 001 with p1, so it shows that the object id
        // narrows the list queries.
        sub(c1, "objinfoperentryid", 12L, "accountanon", "A1", "evaluatornumber", "001");
        DynamicObject org = sub(c1, "objinfoorgentryid", 31L, "perdatasource", "1", "accountanon", "A1",
            "evaluatornumber", "001");

        List<String> accounts = Arrays.asList("A1", "A2");
        List<String> numbers = Arrays.asList("001", "002");
        // p2 is marked removed yet is returned: these list lookups keep removed rows, unlike the
        // single-key ones above.
        assertEquals(ids(p1, p2), ids(service.queryByEvaluatorAccountsPer(accounts, taskId, c1, 11L)));
        assertEquals(ids(p1, p2), ids(service.queryByEvaluatorNumbersPer(numbers, taskId, c1, 11L)));
        assertEquals(ids(p1, p2), ids(service.queryByEvaluatorAnonEntryIds(Arrays.asList(21L, 22L), taskId, c1)));
        // The org variants match objinfoorgentryid 31, so only the org row comes back.
        assertEquals(ids(org), ids(service.queryByEvaluatorAccountsOrg(accounts, taskId, c1, 31L)));
        assertEquals(ids(org), ids(service.queryByEvaluatorNumbersOrg(numbers, taskId, c1, 31L)));
        // With perdatasource 1 only p1 matches, since p2 has 2.
        assertEquals(ids(p1), ids(service.queryEvalSubTaskByEvalObjPerId(taskId, c1, 11L, "1")));
        assertEquals(ids(org), ids(service.queryEvalSubTaskByEvalObjOrgId(taskId, c1, 31L, "1")));
    }

    @Test
    void subtasksByObjMatchInternalOrOutsiderIdsWithinTheLiveRowsOfTheContent() {
        DynamicObject inner = sub(c1, "evalinternalper", employee(7L), "taskstatus", "C");
        DynamicObject outsider = sub(c1, "evaloutsiderentryid", 8L, "taskstatus", "A");
        // A removed row and a c2 row with outsider 8 must not be picked up.
        sub(c1, "evaloutsiderentryid", 8L, "removemark", true);
        sub(c2, "evaloutsiderentryid", 8L);
        DynamicObject anon = sub(c1, "accountanon", "X1", "taskstatus", "D");

        // Mode 1 matches the given ids against internal and outsider evaluators; mode 2 matches
        // the anonymous accounts, and the unused list is passed as null.
        DynamicObject[] real = service.querySubTaskByObj(taskId, c1, Arrays.asList(7L, 8L), null, "1");
        assertEquals(ids(inner, outsider), ids(real));
        DynamicObject[] anonymous = service.querySubTaskByObj(taskId, c1, null, Collections.singletonList("X1"), "2");
        assertEquals(ids(anon), ids(anonymous));
        // The returned rows carry taskstatus, as read back here.
        assertEquals("D", anonymous[0].getString("taskstatus"));
    }

    @Test
    void listByTaskIdsGivesOneRowPerSubtaskWithTheEvaluatorIds() {
        DynamicObject inner = sub(c1, "evalinternalper", employee(7L), "evaluatorsource", "1");
        DynamicObject outsider = sub(c2, "evaloutsiderentryid", 8L, "evaluatorsource", "2");

        // Rows from both contents of the task come back, one per subtask.
        List<DynamicObject> rows = service.queryListByEvalTaskIdList(Collections.singletonList(taskId));
        assertEquals(ids(inner, outsider), ids(rows.toArray(new DynamicObject[0])));
        DynamicObject innerRow = rows.stream().filter(row -> row.getLong("id") == inner.getLong("id")).findFirst().get();
        // In these rows evalinternalper reads back as the plain id 7, not as an object.
        assertEquals(7L, innerRow.getLong("evalinternalper"));
        assertEquals(c1, innerRow.getLong("taskcontentid"));
        // queryByIds loads by subtask id and exposes the outsider entry id.
        DynamicObject[] loaded = service.queryByIds(Collections.singletonList(outsider.getLong("id")));
        assertEquals(8L, loaded[0].getLong("evaloutsiderentryid"));
    }
}
