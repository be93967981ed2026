// Stand-in for the platform host: plays its part in one run. It sets a request context, saves two
// evaluation tasks (a real-name one and an anonymous one) into the entity store stand-in, has the
// module build their subtasks and prints the subtasks and the progress the module reports.
package kd.bos.host;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.bes.business.domain.evalsubtask.EvalSubTaskDomainServiceImpl;
import kd.hrmp.bes.business.domain.evalsubtask.strategy.EvalTaskDependOnDbData;

import org.apache.commons.lang3.tuple.Pair;

public class BesHostExample {

    private static final HRBaseServiceHelper TASKS = new HRBaseServiceHelper("bes_evaltask");

    private static final HRBaseServiceHelper EMPLOYEES = new HRBaseServiceHelper("hrpi_employee");

    public static void main(String[] args) {
        RequestContext context = new RequestContext();
        context.setCurrUserId(1L);
        context.setLoginIP("127.0.0.1");
        context.setClient("web");
        RequestContext.set(context);

        DynamicObject li = employee("Li Lei", 2001L);
        DynamicObject han = employee("Han Mei", 2002L);

        // Real-name task: Zhang is evaluated by Li, Han and the outsider Wu; Zhao by Li alone.
        DynamicObject realTask = task("EVT-001", "1");
        DynamicObject realContent = content(realTask, "Leadership", "10", null, null);
        DynamicObject zhang = row(realContent, "objinfopersubentry", "pername", "Zhang", "perdatasource", "1");
        DynamicObject zhao = row(realContent, "objinfopersubentry", "pername", "Zhao", "perdatasource", "1");
        DynamicObject wu = row(realContent, "realoutsidersubentry", "evaloroutname", "Wu (outsider)", "evalorouttel", "555-0100");
        TASKS.save(realTask);
        DynamicObject zhangEvaluators = row(realContent, "evaluatorrealsubentry", "evaledobj", zhang.getLong("id"),
            "evalbodyweightreal", BigDecimal.ZERO, "outevaluator_tag", String.valueOf(wu.getLong("id")));
        row(zhangEvaluators, "inevaluator", "fbasedataid", li);
        row(zhangEvaluators, "inevaluator", "fbasedataid", han);
        DynamicObject zhaoEvaluators = row(realContent, "evaluatorrealsubentry", "evaledobj", zhao.getLong("id"),
            "evalbodyweightreal", BigDecimal.ZERO, "outevaluator_tag", "");
        row(zhaoEvaluators, "inevaluator", "fbasedataid", li);
        TASKS.save(realTask);

        // Anonymous task: no login, split by main bodies (2 peers and 1 subordinate per object).
        DynamicObject anonTask = task("EVT-002", "2");
        DynamicObject anonContent = content(anonTask, "Team climate", "20", "20", "10");
        row(anonContent, "objinfoorgsubentry", "orgname", "Sales dept", "perdatasource", "1");
        row(anonContent, "evaluatoranonsubentry", "evalbodynameanon", "Peers", "evalbodyweightanon", new BigDecimal(60), "participantnumber", 2);
        row(anonContent, "evaluatoranonsubentry", "evalbodynameanon", "Subordinates", "evalbodyweightanon", new BigDecimal(40), "participantnumber", 1);
        TASKS.save(anonTask);

        // The employee -> user data the host reads once for generation.
        Map<Long, Long> employeeUserIds = new HashMap<>();
        for (DynamicObject employee : EMPLOYEES.loadDynamicObjectArray(new QFilter("id", "in", Arrays.asList(li.getPkValue(), han.getPkValue())).toArray())) {
            employeeUserIds.put(employee.getLong("id"), employee.getLong("user"));
        }
        EvalTaskDependOnDbData dbData = new EvalTaskDependOnDbData();
        dbData.setEmployeeUserIdMap(employeeUserIds);

        List<DynamicObject> tasks = Arrays.asList(TASKS.loadSingle(realTask.getPkValue()), TASKS.loadSingle(anonTask.getPkValue()));
        EvalSubTaskDomainServiceImpl service = new EvalSubTaskDomainServiceImpl();
        service.createEvalSubTaskByEvalTaskObj(tasks, dbData);

        HRBaseServiceHelper subTasks = new HRBaseServiceHelper("bes_evalsubtask");
        for (DynamicObject task : tasks) {
            System.out.println("Subtasks of " + task.getString("number") + ":");
            for (DynamicObject sub : subTasks.loadDynamicObjectArray(new QFilter("evaltask.id", "=", task.getPkValue()).toArray())) {
                System.out.printf("  %s  %-22s source %s  status %s  weight %s  user %s  indicators %d%n", sub.getString("number"),
                    sub.getString("name"), sub.getString("evaldatasource"), sub.getString("taskstatus"),
                    sub.getString("evalbodyweight"), sub.getString("user"), sub.getDynamicObjectCollection("entryentity").size());
            }
        }
        Map<Long, Pair<Integer, Integer>> progress = service.getEvalTotalProgressByEvalTask(
            Arrays.asList(realTask.getLong("id"), anonTask.getLong("id")));
        for (DynamicObject task : tasks) {
            Pair<Integer, Integer> totalAndDone = progress.get(task.getLong("id"));
            System.out.println("Progress of " + task.getString("number") + ": " + totalAndDone.getRight() + " of "
                + totalAndDone.getLeft() + " finished");
        }
    }

    private static DynamicObject employee(String name, long userId) {
        DynamicObject person = new DynamicObject();
        person.set("name", name);
        DynamicObject employee = EMPLOYEES.generateEmptyDynamicObject();
        employee.set("person", person);
        employee.set("user", userId);
        EMPLOYEES.save(employee);
        return employee;
    }

    private static DynamicObject task(String number, String realOrCryptonym) {
        DynamicObject task = TASKS.generateEmptyDynamicObject();
        task.set("number", number);
        task.set("realorcryptonym", realOrCryptonym);
        return task;
    }

    private static DynamicObject content(DynamicObject task, String name, String evaledObjType, String anonMode, String evalMainBody) {
        DynamicObject content = row(task, "contententryentity", "contentname", name, "evaledobjtype", evaledObjType,
            "specificevaluator", "10", "anonmode", anonMode, "evalmainbody", evalMainBody);
        row(content, "indicatorsubentry", "indicatortype", "C", "areacode", "2", "defaultmum", BigDecimal.ZERO);
        row(content, "indicatorsubentry", "indicatortype", "D", "areacode", "2");
        return content;
    }

    private static DynamicObject row(DynamicObject parent, String entry, Object... keyValues) {
        DynamicObject row = parent.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }
}
