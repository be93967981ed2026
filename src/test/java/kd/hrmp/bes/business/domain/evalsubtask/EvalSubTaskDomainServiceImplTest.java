/*
 * Tests the evaluation subtask domain service on tasks stored through the TaskData helpers. It
 * covers creating subtasks for real-name and anonymous tasks, with person or org objects, and
 * running creation again. It covers adjusting real evaluators and anonymous evaluator numbers, and
 * counting progress. It also covers completing the open subtasks by waiver or by removal, deleting
 * subtasks, and the values filled in for subtasks that have no evaluator. Expected subtasks are
 * compared as lists of pipe-joined field values built by show. Where several subtasks are
 * expected, they are listed in ascending number order.
 */
package kd.hrmp.bes.business.domain.evalsubtask;

import static kd.hrmp.bes.business.domain.evalsubtask.TaskData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hrmp.bes.business.domain.anonadjust.AnonEntryRow;
import kd.hrmp.bes.business.domain.evalsubtask.strategy.EvalTaskDependOnDbData;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

class EvalSubTaskDomainServiceImplTest {

    private final EvalSubTaskDomainServiceImpl service = new EvalSubTaskDomainServiceImpl();

    private final DynamicObject emp1 = employee("Emp1");

    private final DynamicObject emp2 = employee("Emp2");

    /**
     * Only Emp1 is mapped to a user, id 501, so the create test expects "501" on Emp1's subtasks,
     * "null" on Emp2's and a blank user on the outsider's.
     */
    private EvalTaskDependOnDbData dbData() {
        EvalTaskDependOnDbData dbData = new EvalTaskDependOnDbData();
        dbData.setEmployeeUserIdMap(Collections.singletonMap(emp1.getLong("id"), 501L));
        return dbData;
    }

    /** Ann evaluated by Emp1, Emp2 and the outsider Olga (weight 0 = 100); Bob by Emp1 (weight 60, no outsider tag). */
    private DynamicObject realPersonTask() {
        DynamicObject task = task("1");
        DynamicObject content = content(task, "10", null, null);
        DynamicObject ann = person(content, "Ann");
        DynamicObject bob = person(content, "Bob");
        DynamicObject olga = row(content, "realoutsidersubentry", "evaloroutname", "Olga", "evalorouttel", "555");
        TASKS.save(task);
        // Ann's evaluator row gets weight 0, a comma-joined outsider string that begins with
        // Olga's row id, and both employees, so Ann ends up with three evaluators; Bob's row has
        // weight 60, no outsider and Emp1 only.
        evaluators(content, ann, 0, olga.getLong("id") + ",0,", emp1, emp2);
        evaluators(content, bob, 60, null, emp1);
        return saveAndLoad(task);
    }

    @Test
    void createBuildsOneSubtaskPerObjectAndEvaluatorAndReplacesThemOnRerun() {
        DynamicObject realPerson = realPersonTask();
        // The real-org task has one content with the org Sales, evaluated by Emp2 at weight 100.
        DynamicObject realOrg = task("1");
        DynamicObject sales = org(content(realOrg, "20", null, null), "Sales");
        TASKS.save(realOrg);
        evaluators(content(realOrg), sales, 100, "", emp2);
        realOrg = saveAndLoad(realOrg);
        // The anonymous person task has two contents: one with accounts acc1 (weight 0) and acc2
        // (weight 40), and one with main bodies "Peers" (weight 30, last argument 2) and "Staff"
        // (weight 0, last argument 1).
        DynamicObject anonPerson = task("2");
        DynamicObject accounts = content(anonPerson, "10", "10", "20");
        person(accounts, "Cat");
        anonRow(accounts, "Peers", 0, "acc1", 0);
        anonRow(accounts, "Peers", 40, "acc2", 0);
        DynamicObject bodies = content(anonPerson, "10", "20", "10");
        person(bodies, "Dan");
        anonRow(bodies, "Peers", 30, null, 2);
        anonRow(bodies, "Staff", 0, null, 1);
        anonPerson = saveAndLoad(anonPerson);
        // This anonymous org content has no evaluator rows but sets evaluatornummax to 2, so each
        // of its two orgs gets two subtasks.
        DynamicObject anonOrg = task("2");
        DynamicObject noBodies = content(anonOrg, "20", "20", "20");
        noBodies.set("evaluatornummax", 2);
        org(noBodies, "Hq");
        org(noBodies, "Lab");
        anonOrg = saveAndLoad(anonOrg);
        List<DynamicObject> tasks = Arrays.asList(realPerson, realOrg, anonPerson, anonOrg);

        service.createEvalSubTaskByEvalTaskObj(tasks, dbData());

        // For the real-person content, numbers run 001 to 004 across both objects. Internal
        // evaluators get data source 10 and evaluator source 1, and the outsider gets 11 and 2.
        // Ann's weight 0 is stored as 100, while Bob's 60 is kept.
        List<DynamicObject> real = subtasks(content(realPerson));
        assertEquals(Arrays.asList("001|Ann -> Emp1|10|1|100|501", "002|Ann -> Emp2|10|1|100|null",
            "003|Ann -> Olga|11|2|100|", "004|Bob -> Emp1|10|1|60|501"),
            show(real, "number", "name", "evaldatasource", "evaluatorsource", "evalbodyweight", "user"));
        // Each real subtask links back to its object row, its internal employee, or its outsider
        // row; the outsider's phone "555" is copied onto its subtask.
        DynamicObject annRow = content(realPerson).getDynamicObjectCollection("objinfopersubentry").get(0);
        assertEquals(annRow.getLong("id"), real.get(0).getLong("objinfoperentryid"));
        assertEquals(emp1.getLong("id"), real.get(0).getLong("evalinternalper.id"));
        DynamicObject olga = content(realPerson).getDynamicObjectCollection("realoutsidersubentry").get(0);
        assertEquals(olga.getLong("id"), real.get(2).getLong("evaloutsiderentryid"));
        assertEquals("555", real.get(2).getString("evalorouttel"));
        for (DynamicObject sub : real) {
            assertEquals("A", sub.getString("taskstatus"));
            assertEquals(realPerson.getLong("id"), sub.getLong("evaltask.id"));
            // Every real subtask starts at status "A", belongs to the stored task, and carries the
            // same two indicator entries in this order.
            assertEquals(Arrays.asList("C|1|7", "D|null|0"), sub.getDynamicObjectCollection("entryentity").stream()
                .map(e -> e.getString("indicatortype") + "|" + e.getString("numerical") + "|" + e.getLong("groupentryid"))
                .collect(Collectors.toList()));
        }
        List<DynamicObject> org = subtasks(content(realOrg));
        assertEquals(Collections.singletonList("001|Sales -> Emp2|10|1"), show(org, "number", "name", "evaldatasource", "evaluatorsource"));
        assertEquals(sales.getLong("id"), org.get(0).getLong("objinfoorgentryid"));
        // Accounts give one subtask per account, each using its account, with weight 0 stored as
        // 100. Main bodies give as many subtasks as their last argument (Peers 2, Staff 1),
        // without accounts. Names count on through the content: 1, 2, 3.
        assertEquals(Arrays.asList("001|Cat -> 1|21|001|acc1|100|true", "002|Cat -> 2|21|002|acc2|40|true"),
            show(subtasks(accounts), "number", "name", "evaldatasource", "evaluatornumber", "accountanon", "evalbodyweight", "usingaccount"));
        assertEquals(Arrays.asList("001|Dan -> 1|22|001|Peers|30|false", "002|Dan -> 2|22|002|Peers|30|false",
            "003|Dan -> 3|22|003|Staff|100|false"),
            show(subtasks(bodies), "number", "name", "evaldatasource", "evaluatornumber", "evalbodynameanon", "evalbodyweight", "usingaccount"));
        // With no evaluator rows, the name counter runs across the whole content (Hq 1-2, Lab
        // 3-4), while evaluatornumber starts again at 001 for each object.
        assertEquals(Arrays.asList("001|Hq -> 1|23|001", "002|Hq -> 2|23|002", "003|Lab -> 3|23|001", "004|Lab -> 4|23|002"),
            show(subtasks(noBodies), "number", "name", "evaldatasource", "evaluatornumber"));

        service.createEvalSubTaskByEvalTaskObj(tasks, dbData());

        // Running creation again replaces rather than adds to the subtasks: there are still four
        // per content, and none of them keeps its first-run id, which idOf looks up by name.
        List<DynamicObject> rerun = subtasks(content(realPerson));
        assertEquals(4, rerun.size());
        assertTrue(rerun.stream().noneMatch(sub -> idOf(real, sub.getString("name")) == sub.getLong("id")));
        assertEquals(4, subtasks(noBodies).size());
    }

    @Test
    void adjustRealDeletesTheRemovedEvaluatorAddsTheNewOneAndKeepsTheOthers() {
        DynamicObject task = realPersonTask();
        DynamicObject content = content(task);
        service.createEvalSubTaskByEvalTaskObj(Collections.singletonList(task), dbData());
        List<DynamicObject> before = subtasks(content);
        DynamicObject annEvaluators = content.getDynamicObjectCollection("evaluatorrealsubentry").get(0);
        // Emp2 is removed from Ann's evaluators and Emp3 is added, so Ann -> Emp2 must go, Ann ->
        // Emp3 must appear, and the three unchanged pairs must keep their ids.
        annEvaluators.getDynamicObjectCollection("inevaluator").remove(1);
        row(annEvaluators, "inevaluator", "fbasedataid", employee("Emp3"));

        service.adjustEvalSubTaskByEvalTaskObj(Collections.singletonList(task), dbData());

        List<DynamicObject> after = subtasks(content);
        assertEquals(Arrays.asList("Ann -> Emp1", "Ann -> Emp3", "Ann -> Olga", "Bob -> Emp1"),
            after.stream().map(sub -> sub.getString("name")).sorted().collect(Collectors.toList()));
        for (String kept : Arrays.asList("Ann -> Emp1", "Ann -> Olga", "Bob -> Emp1")) {
            assertEquals(idOf(before, kept), idOf(after, kept), kept);
        }
    }

    /**
     * Builds an adjustment row that carries only an evaluator number, the one field these tests
     * set.
     */
    private static AnonEntryRow entry(String evaluatorNumber) {
        AnonEntryRow row = new AnonEntryRow();
        row.setEvaluatorNumber(evaluatorNumber);
        return row;
    }

    @Test
    void adjustAnonKeepsListedNumbersAndReplacesTheOthers() {
        // anonNoLoginTask(3, ...) yields subtasks numbered 001 to 003; the map lists 001, 003 and
        // 004, so 002 is deleted, 004 is created, and 001 and 003 keep their ids.
        DynamicObject task = anonNoLoginTask(3, "Eve");
        service.createEvalSubTaskByEvalTaskObj(Collections.singletonList(task), null);
        List<DynamicObject> before = subtasks(content(task));
        Map<String, AnonEntryRow> adjust = new HashMap<>();
        Arrays.asList("001", "003", "004").forEach(number -> adjust.put(number, entry(number)));

        service.adjustEvalSubTaskByEvalTaskObjAnon(task, adjust);

        List<DynamicObject> after = subtasks(content(task));
        assertEquals(Arrays.asList("001", "003", "004"),
            after.stream().map(sub -> sub.getString("evaluatornumber")).sorted().collect(Collectors.toList()));
        assertEquals(before.get(0).getLong("id"), after.get(0).getLong("id"));
        // After 002 is deleted, 003 is second in the list, so after index 1 is compared with
        // before index 2.
        assertEquals(before.get(2).getLong("id"), after.get(1).getLong("id"));
    }

    @Test
    void adjustAnonWithAnAccountMissingFromTheListGivesTheBusinessMessage() {
        DynamicObject task = task("2");
        DynamicObject content = content(task, "10", "10", "20");
        person(content, "Fay");
        anonRow(content, "Peers", 0, "acc1", 0);
        anonRow(content, "Peers", 0, "acc2", 0);
        DynamicObject stored = saveAndLoad(task);

        // Here the adjustment map is keyed by account; it lists acc1 but not acc2, so the call
        // must throw KDBizException with a message that names acc2.
        KDBizException error = assertThrows(KDBizException.class,
            () -> service.adjustEvalSubTaskByEvalTaskObjAnon(stored, Collections.singletonMap("acc1", entry("1"))));
        assertTrue(error.getMessage().contains("acc2"), error.getMessage());
    }

    @Test
    void progressCountsLiveSubtasksAndCompletionAbstainsOrRemovesTheOpenOnes() {
        DynamicObject waived = anonNoLoginTask(3, "Gus");
        DynamicObject removed = anonNoLoginTask(3, "Hal");
        List<Long> taskIds = Arrays.asList(waived.getLong("id"), removed.getLong("id"));
        service.createEvalSubTaskByEvalTaskObj(Arrays.asList(waived, removed), null);
        for (DynamicObject task : Arrays.asList(waived, removed)) {
            DynamicObject first = subtasks(content(task)).get(0);
            // One subtask per task is set to "C" and saved, so each task starts at three live
            // subtasks with one finished, as the Pair (3, 1) shows.
            first.set("taskstatus", "C");
            service.save(new DynamicObject[] {first});
        }
        assertEquals(Pair.of(3, 1), service.getEvalTotalProgressByEvalTask(taskIds).get(waived.getLong("id")));

        Map<Boolean, List<DynamicObject>> byMode = new HashMap<>();
        byMode.put(true, Collections.singletonList(waived));
        byMode.put(false, Collections.singletonList(removed));
        // Tasks under key true have their open subtasks ended as "D" with an end time, giving (3,
        // 3); tasks under false have them marked removed but left at "A", and they drop out of
        // both counts, giving (1, 1).
        service.completeEvalSubTask(byMode);

        Map<Long, Pair<Integer, Integer>> progress = service.getEvalTotalProgressByEvalTask(taskIds);
        assertEquals(Pair.of(3, 3), progress.get(waived.getLong("id")));
        assertEquals(Pair.of(1, 1), progress.get(removed.getLong("id")));
        List<DynamicObject> waivedSubs = subtasks(content(waived));
        assertEquals(Arrays.asList("C|Gus -> 1", "D|Gus -> 2", "D|Gus -> 3"), show(waivedSubs, "taskstatus", "name"));
        assertNotNull(waivedSubs.get(2).getDate("endtime"));
        assertEquals(Arrays.asList("|C", "true|A", "true|A"), show(subtasks(content(removed)), "removemark", "taskstatus"));
        // For the removed-mode task, the query by task and content returns only the finished 001,
        // so removed subtasks are left out.
        assertEquals(Collections.singletonList("001"),
            show(Arrays.asList(service.queryEvalSubTaskByTaskId(removed.getLong("id"), Collections.singletonList(content(removed).getLong("id")))), "evaluatornumber"));

        // Deleting by the content id clears that task's subtasks, and its task no longer appears
        // in the progress map at all.
        service.deleteEvalSubTaskByEvalTaskId(Collections.singletonList(content(waived).getLong("id")));
        assertEquals(0, subtasks(content(waived)).size());
        assertEquals(Collections.singleton(removed.getLong("id")), service.getEvalTotalProgressByEvalTask(taskIds).keySet());
    }

    @Test
    void noEvaluatorSubtasksAreStampedRecordedByIpAndCleanedUp() {
        DynamicObject task = anonNoLoginTask(0, "Ivy");
        long contentId = content(task).getLong("id");
        RequestContext context = new RequestContext();
        context.setLoginIP("127.0.0.7");
        context.setClient("web");
        RequestContext.set(context);
        DynamicObject anon = SUBTASKS.generateEmptyDynamicObject();
        DynamicObject removedAnon = SUBTASKS.generateEmptyDynamicObject();
        DynamicObject real = SUBTASKS.generateEmptyDynamicObject();
        for (DynamicObject sub : Arrays.asList(anon, removedAnon, real)) {
            sub.set("evaltask", task);
            sub.set("taskcontentid", contentId);
            service.setIPInfo(sub);
        }
        removedAnon.set("removemark", true);
        service.noEvaluatorAnonSupplementaryValue(Arrays.asList(anon, removedAnon), "007");
        EvalTaskDependOnDbData dbData = new EvalTaskDependOnDbData();
        dbData.setEmployeeInfoMap(Collections.singletonMap(emp2.getLong("id"), Collections.emptyMap()));
        // The dbData's only employee is Emp2, and the real no-evaluator subtask gets Emp2 as its
        // internal evaluator.
        service.noEvaluatorRealSupplementaryValue(Collections.singletonList(real), task, dbData);
        service.save(new DynamicObject[] {anon, removedAnon, real});

        assertEquals(emp2.getLong("id"), real.getLong("evalinternalper"));
        // The IP lookup returns all three subtasks, the removed one included, while the task
        // lookup below returns only the two that are not removed.
        assertEquals(Arrays.asList("007", "007", ""), show(Arrays.asList(
            service.queryEvalSubTaskByIpAndAnonNum("127.0.0.7", Collections.singleton(contentId))), "evaluatornumber"));
        assertEquals(0, service.queryEvalSubTaskByIpAndAnonNum("127.0.0.8", Collections.singleton(contentId)).length);
        assertEquals(Arrays.asList("007", ""), show(Arrays.asList(
            service.queryEvalSubTaskByTaskId(task.getLong("id"), Collections.singletonList(contentId))), "evaluatornumber"));

        // The call reports one subtask deleted, leaving two, both with status "C" and client
        // "web".
        assertEquals(1, service.deleteEvalSubTaskByEvalSubTaskMap(Collections.singletonMap(contentId, Collections.emptyList())));
        assertEquals(Arrays.asList("C|web", "C|web"), show(subtasks(content(task)), "taskstatus", "clientname"));
        assertNotEquals(0L, anon.getLong("id"));
    }
}
