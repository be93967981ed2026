/*
 * Builds evaluation tasks through the bes_evaltask helper, fills their entry collections row by
 * row, and saves and reloads them so the rows carry stored ids. It also stores employees and reads
 * back the subtasks stored for a content. Callers build a task, then a content, then persons, orgs
 * or evaluator rows, and then save. evaluators() copies the evaluated object's id, so that object
 * must already be saved. subtasks, show and idOf turn the stored subtasks into ordered lists,
 * joined strings and ids for assertions.
 */
package kd.hrmp.bes.business.domain.evalsubtask;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.EvalSubTaskEntityService;

/**
 * Evaluation tasks, employees and stored subtasks for the tests.
 */
final class TaskData {

    /**
     * Shared by task(), saveAndLoad() and the tests, so every task built here is saved and loaded
     * through the same entity.
     */
    static final HRBaseServiceHelper TASKS = new HRBaseServiceHelper("bes_evaltask");

    static final EvalSubTaskEntityService SUBTASKS = new EvalSubTaskEntityService();

    private TaskData() {
    }

    /**
     * Only realorcryptonym is set; the returned object is unsaved and has no contents until
     * callers add them.
     */
    static DynamicObject task(String realOrCryptonym) {
        DynamicObject task = TASKS.generateEmptyDynamicObject();
        task.set("realorcryptonym", realOrCryptonym);
        return task;
    }

    /** A content with specific evaluators and two indicators (one in a group). */
    static DynamicObject content(DynamicObject task, String evaledObjType, String anonMode, String evalMainBody) {
        // specificevaluator is always "10" whatever the arguments; the content row is returned so
        // that callers can hang persons and evaluator rows under it.
        DynamicObject content = row(task, "contententryentity", "evaledobjtype", evaledObjType,
            "specificevaluator", "10", "anonmode", anonMode, "evalmainbody", evalMainBody);
        row(content, "indicatorsubentry", "indicatortype", "C", "areacode", "0", "group", 7L, "defaultmum", BigDecimal.ONE);
        row(content, "indicatorsubentry", "indicatortype", "D", "areacode", "2");
        return content;
    }

    /** A new row of the entry; a null value is left unset, as a field the form never filled. */
    static DynamicObject row(DynamicObject parent, String entry, Object... keyValues) {
        // addNew attaches the row to the parent's collection, so the row is stored when the parent
        // is saved and needs no save of its own.
        DynamicObject row = parent.getDynamicObjectCollection(entry).addNew();
        // keyValues must hold key and value pairs, key first; an odd count makes the last key read
        // past the array end.
        for (int i = 0; i < keyValues.length; i += 2) {
            // Skipping a null keeps the field at its default; for example row(c, "x", "a", null,
            // "b", 1) sets only b.
            if (keyValues[i + 1] != null) {
                row.set((String) keyValues[i], keyValues[i + 1]);
            }
        }
        return row;
    }

    static DynamicObject person(DynamicObject content, String name) {
        // Person and org rows both get perdatasource "1"; only the entry and the name field
        // differ.
        return row(content, "objinfopersubentry", "pername", name, "perdatasource", "1");
    }

    static DynamicObject org(DynamicObject content, String name) {
        return row(content, "objinfoorgsubentry", "orgname", name, "perdatasource", "1");
    }

    /** A real-name evaluator row of an object saved before (its id is known). */
    static DynamicObject evaluators(DynamicObject content, DynamicObject evalObj, int weight, String outTag,
        DynamicObject... employees) {
        // The object's id is copied as a number at this point, so evalObj must come from a saved
        // and reloaded task. Each employee becomes its own inevaluator row under fbasedataid.
        DynamicObject row = row(content, "evaluatorrealsubentry", "evaledobj", evalObj.getLong("id"),
            "evalbodyweightreal", new BigDecimal(weight), "outevaluator_tag", outTag);
        for (DynamicObject employee : employees) {
            row(row, "inevaluator", "fbasedataid", employee);
        }
        return row;
    }

    /**
     * Weight becomes an exact BigDecimal, for example 30 gives 30; participants is stored as
     * given.
     */
    static DynamicObject anonRow(DynamicObject content, String body, int weight, String account, int participants) {
        return row(content, "evaluatoranonsubentry", "evalbodynameanon", body,
            "evalbodyweightanon", new BigDecimal(weight), "accountanon", account, "participantnumber", participants);
    }

    /** An anonymous task, no login and no main bodies, with maxEvaluators evaluators per person. */
    static DynamicObject anonNoLoginTask(int maxEvaluators, String... persons) {
        // Every person is added before the single save, so the reloaded task that is returned has
        // ids on the content and on every person row.
        DynamicObject task = task("2");
        DynamicObject content = content(task, "10", "20", "20");
        content.set("evaluatornummax", maxEvaluators);
        Arrays.stream(persons).forEach(name -> person(content, name));
        return saveAndLoad(task);
    }

    /**
     * A bare DynamicObject stands for the person and is set on the employee before the save. The
     * saved instance itself is returned, not a reloaded copy.
     */
    static DynamicObject employee(String name) {
        DynamicObject person = new DynamicObject();
        person.set("name", name);
        DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").generateEmptyDynamicObject();
        employee.set("person", person);
        new HRBaseServiceHelper("hrpi_employee").save(employee);
        return employee;
    }

    /**
     * The reloaded copy is returned rather than the argument, so callers should go on with the
     * returned object when they need what the store holds.
     */
    static DynamicObject saveAndLoad(DynamicObject task) {
        TASKS.save(task);
        return TASKS.loadSingle(task.getPkValue());
    }

    /**
     * At least one content row is needed, because get(0) fails on a task without contents.
     */
    static DynamicObject content(DynamicObject task) {
        return task.getDynamicObjectCollection("contententryentity").get(0);
    }

    /** Stored subtasks of a content, in the order they were saved. */
    static List<DynamicObject> subtasks(DynamicObject content) {
        // The filter uses the content's id, so the content must come from a saved task. The order
        // comes from sorting by id, and a content with no stored subtask gives an empty list.
        return Arrays.stream(SUBTASKS.loadDynamicObjectArray(new QFilter("taskcontentid", "=", content.getLong("id")).toArray()))
            .sorted(Comparator.comparingLong(sub -> sub.getLong("id"))).collect(Collectors.toList());
    }

    /** The listed fields of each subtask, joined by "|". */
    static List<String> show(List<DynamicObject> subtasks, String... fields) {
        // Each subtask becomes one string, and the list keeps the input order; for example, fields
        // name and taskstatus of a subtask named A with status C give "A|C".
        return subtasks.stream()
            .map(sub -> Arrays.stream(fields).map(sub::getString).collect(Collectors.joining("|")))
            .collect(Collectors.toList());
    }

    static long idOf(List<DynamicObject> subtasks, String name) {
        // The first subtask whose name matches is used; 0 comes back when none matches, so 0 in an
        // assertion means that no such subtask exists.
        return subtasks.stream().filter(sub -> name.equals(sub.getString("name"))).findFirst()
            .map(sub -> sub.getLong("id")).orElse(0L);
    }
}
