package kd.hrmp.bes.business.domain.evaltask;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.bes.business.domain.evalonline.EvalOnlineViewDateModelService;
import kd.hrmp.bes.common.dto.LoginParamDTO;
import kd.hrmp.bes.common.enums.EvaluatorTypeEnum;

/**
 * Test data of online evaluation: a task (bes_evaltask) built row by row and saved in the store, its
 * subtasks (bes_evalsubtask), and the online form over it with its page cache.
 */
public class OnlineData {

    public static final HRBaseServiceHelper TASKS = new HRBaseServiceHelper("bes_evaltask");

    private static final HRBaseServiceHelper SUBTASKS = new HRBaseServiceHelper("bes_evalsubtask");

    public final DynamicObject task = TASKS.generateEmptyDynamicObject();

    public OnlineData(String realOrCryptonym, String responseMode) {
        set(task, "realorcryptonym", realOrCryptonym, "responsemode", responseMode, "evaltaskstatus", "C");
    }

    /** A content on persons, specified evaluators, no main body, no-login mode; settings override. */
    public DynamicObject content(String name, Object... settings) {
        return set(task.getDynamicObjectCollection("contententryentity").addNew(), "contentname", name,
            "evaledobjtype", "10", "specificevaluator", "10", "evalmainbody", "20", "anonmode", "20",
            "indicatorevaltype", "10", settings);
    }

    public static DynamicObject person(DynamicObject content, String name) {
        return set(content.getDynamicObjectCollection("objinfopersubentry").addNew(), "pername", name,
            "pernumber", name + "01");
    }

    public static DynamicObject indicator(DynamicObject content, String name, String type, Object... settings) {
        return set(content.getDynamicObjectCollection("indicatorsubentry").addNew(), "indicatorname", name,
            "indicatortype", type, "group", 1L, settings);
    }

    /** An option of an indicator of the saved task; save again to store it. */
    public static void option(DynamicObject content, DynamicObject indicator, String seq, boolean needReason,
        String score) {
        set(content.getDynamicObjectCollection("optsubentry").addNew(), "indicator", id(indicator),
            "optsindicaseq", seq, "isneedresopt", needReason, "optscore", new BigDecimal(score));
    }

    /** Saves the task: every row then carries its id. */
    public long save() {
        TASKS.save(task);
        return id(task);
    }

    /** A subtask of a content for one person; the evaluator's fields as name, value pairs. */
    public void subtask(DynamicObject content, DynamicObject person, String status, Object... evaluator) {
        SUBTASKS.save(set(SUBTASKS.generateEmptyDynamicObject(), "evaltask", id(task), "taskcontentid", id(content),
            "objinfoperentryid", id(person), "taskstatus", status, evaluator));
    }

    /** The online form: the task, the first content selected, a row per content with its objects to evaluate. */
    public FormView view(String evaluatorEnum, DynamicObject... contents) {
        DynamicObject form = set(new DynamicObject(), "evaltask", TASKS.loadSingle(id(task)), "concombo",
            String.valueOf(id(contents[0])));
        for (DynamicObject content : contents) {
            DynamicObject row = set(form.getDynamicObjectCollection("contententryentity").addNew(), "contentid",
                id(content), "contentname", content.getString("contentname"), "contentstatus", "A", "mustfillinfo", "");
            for (DynamicObject person : content.getDynamicObjectCollection("objinfopersubentry")) {
                set(row.getDynamicObjectCollection("objsubentryentity").addNew(), "evalobjid", id(person),
                    "evalstatus", "A", "score", null);
            }
        }
        FormView view = new FormView("evalonline", form);
        view.getPageCache().put("cache_evaluatorenum", evaluatorEnum);
        return view;
    }

    /** A result row of a form content row for one object and indicator: answers empty but the given pairs. */
    public static void answer(FormView view, int contentRow, DynamicObject person, DynamicObject indicator,
        Object... fields) {
        DynamicObject row = view.getModel().getEntryEntity("contententryentity").get(contentRow);
        set(row.getDynamicObjectCollection("resultsubentryentity").addNew(), "unicode", id(person) + "#" + id(indicator),
            "evalindicatorentryid", id(indicator), "indicatortype", indicator.getString("indicatortype"),
            "singlechoice", "", "multiplechoice", "", "numerical", null, "shortanswer", "", "reason", "", fields);
    }

    /**
     * A real-name task answered one object at a time: "First" on A, B and X, "Second" on D. The evaluator
     * 7001 (phone 13800000001) has subtasks for A (open) and B (done) of the first content: X was removed
     * from him.
     */
    public static class RealNameTask {
        public final OnlineData data = new OnlineData("1", "1");
        public final DynamicObject first = data.content("First");
        public final DynamicObject a = person(first, "A");
        public final DynamicObject b = person(first, "B");
        public final DynamicObject x = person(first, "X");
        public final DynamicObject second = data.content("Second");
        public final DynamicObject d = person(second, "D");
        public final long taskId = data.save();
        public final String kind = EvaluatorTypeEnum.REAL_USER_NO_MAIN_BODY.getCode();
        public final FormView view;
        public final DynamicObject task;
        public final DynamicObject content;
        public final LoginParamDTO me = realName(taskId, 7001L);

        public RealNameTask() {
            data.subtask(first, a, "A", "evalinternalper", 7001L, "evalorouttel", "13800000001");
            data.subtask(first, b, "C", "evalinternalper", 7001L, "evalorouttel", "13800000001");
            view = data.view(kind, first, second);
            task = view.getModel().getDataEntity().getDynamicObject("evaltask");
            content = new EvalOnlineViewDateModelService().getEvalContentById(view, id(first));
        }
    }

    public static LoginParamDTO realName(long taskId, long personId) {
        LoginParamDTO login = new LoginParamDTO();
        login.setEvalTaskId(taskId);
        login.setEvaluatorIdType("0");
        login.setEvaluatorType("1");
        login.setEvaluatorId(personId);
        return login;
    }

    public static LoginParamDTO noLogin(long taskId, String evalNum, String evalBody) {
        LoginParamDTO login = new LoginParamDTO();
        login.setEvalTaskId(taskId);
        login.setEvalNum(evalNum);
        login.setEvalBody(evalBody);
        return login;
    }

    public static long id(DynamicObject row) {
        return row.getLong("id");
    }

    /** Sets name, value pairs; a trailing Object[] holds more pairs. */
    private static DynamicObject set(DynamicObject row, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i] instanceof Object[]) {
                set(row, (Object[]) pairs[i]);
                i--;
            } else {
                row.set((String) pairs[i], pairs[i + 1]);
            }
        }
        return row;
    }
}
