/*
 * Tests the online checks of EvalOnlineValidServiceImpl on tasks built and saved with OnlineData.
 * The checks cover required answers and required reasons of indicator results, whether a real-name
 * or no-login evaluator still holds the content and its objects, finished objects, and the
 * evaluator-count limits of contents and main bodies. Each test saves the task, adds options or
 * subtasks afterwards where they need row ids, and builds the online form over the saved task. It
 * then reads form contents and cached results through EvalOnlineViewDateModelService before
 * calling the service. Messages are compared as exact strings.
 */
package kd.hrmp.bes.business.domain.evaltask;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static java.util.Collections.singletonMap;
import static kd.hrmp.bes.business.domain.evaltask.OnlineData.answer;
import static kd.hrmp.bes.business.domain.evaltask.OnlineData.id;
import static kd.hrmp.bes.business.domain.evaltask.OnlineData.indicator;
import static kd.hrmp.bes.business.domain.evaltask.OnlineData.noLogin;
import static kd.hrmp.bes.business.domain.evaltask.OnlineData.option;
import static kd.hrmp.bes.business.domain.evaltask.OnlineData.person;
import static kd.hrmp.bes.business.domain.evaltask.OnlineData.realName;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.hrmp.bes.business.domain.evalonline.EvalOnlineViewDateModelService;
import kd.hrmp.bes.common.dto.LoginParamDTO;
import kd.hrmp.bes.common.dto.ResultObjectDTO;
import kd.hrmp.bes.common.enums.EvalValidTypeEnum;
import kd.hrmp.bes.common.enums.EvaluatorTypeEnum;

class EvalOnlineValidServiceImplTest {

    /**
     * EvalTaskComValidatorServiceTest imports these constants too, so a change in a returned
     * message is made here once for both tests.
     */
    static final String TASK_INVALID = "抱歉，您的评价任务已失效。";
    static final String CONTENT_INVALID = "抱歉，您当前的测评内容已失效，将进入下一套内容。";
    static final String OBJ_DONE = "当前被测评对象的评价已被完成，关闭弹窗或刷新界面可查看已有结果。";
    static final String NEXT_CONTENT = "抱歉，当前测评内容的评价者人数已达上限，点击我知道了将进入下一套内容。";
    static final String LIMIT_REACHED = "抱歉，评价者人数已达上限，不可提交。";

    private final EvalOnlineValidServiceImpl service = new EvalOnlineValidServiceImpl();

    private final EvalOnlineViewDateModelService model = new EvalOnlineViewDateModelService();

    @Test
    void mustFillAndReasonChecksOfTheFormResults() {
        OnlineData data = new OnlineData("1", "2");
        DynamicObject content = data.content("Appraisal");
        DynamicObject alice = person(content, "Alice");
        DynamicObject bob = person(content, "Bob");
        DynamicObject score = indicator(content, "Score", "C", "isrequired", true, "isresrequired", true,
            "needresscorebelow", new BigDecimal("60"), "needresscorehigh", new BigDecimal("90"));
        DynamicObject choice = indicator(content, "Choice", "A", "isresrequired", true);
        DynamicObject comment = indicator(content, "Comment", "D", "isrequired", true);
        DynamicObject multi = indicator(content, "Multi", "B", "isresrequired", true);
        // This first save gives the indicators their ids, which option() copies. The second save
        // then stores the options themselves.
        data.save();
        option(content, choice, "1", true, "10");
        option(content, choice, "2", false, "5");
        option(content, multi, "5", true, "1");
        data.save();
        FormView view = data.view(EvaluatorTypeEnum.REAL_USER_NO_MAIN_BODY.getCode(), content);
        // For Alice, 50 lies below needresscorebelow 60 and option 1 needs a reason, both with an
        // empty reason, and the required comment is empty, which gives three tips. Multi has no
        // choice, so its reason rule is never triggered.
        answer(view, 0, alice, score, "numerical", new BigDecimal("50"));
        answer(view, 0, alice, choice, "singlechoice", "1");
        answer(view, 0, alice, comment, "shortanswer", "");
        answer(view, 0, alice, multi);
        // For Bob, 75 lies between 60 and 90, option 2 needs no reason and the comment is filled,
        // so only Multi, whose chosen option 5 needs a reason, is left.
        answer(view, 0, bob, score, "numerical", new BigDecimal("75"));
        answer(view, 0, bob, choice, "singlechoice", "2");
        answer(view, 0, bob, comment, "shortanswer", "Good");
        answer(view, 0, bob, multi, "multiplechoice", "5");

        DynamicObject formContent = model.getEvalContentById(view, id(content));
        Map<Long, List<ResultObjectDTO>> results = model.getCacheResultObjectDTOMap(view, id(content));
        List<String> aliceTips = asList("“Score”", "“Choice”", "“Comment”");
        // The expected tips follow the order in which the indicators were added, each name wrapped
        // in the quotation marks the service returns.
        assertEquals(aliceTips, service.onePerIndicatorMustFillValid(id(alice), results, formContent));
        List<String> bobTips = singletonList("“Multi”");
        assertEquals(bobTips, service.onePerIndicatorMustFillValid(id(bob), results, formContent));
        Map<String, List<String>> tips = new HashMap<>();
        tips.put("Alice", aliceTips);
        tips.put("Bob", bobTips);
        // The many-person check keys each list by the person's name, so the persons need distinct
        // names for their tips to stay apart.
        assertEquals(tips, service.mulPerIndicatorMustFillValid(view, results, formContent));
    }

    @Test
    void reasonRulesOfScoreRangesAndMultipleChoices() {
        OnlineData data = new OnlineData("1", "1");
        DynamicObject content = data.content("Appraisal");
        DynamicObject score = indicator(content, "Score", "C", "isresrequired", true, "minimum", BigDecimal.ZERO,
            "needresscorehigh", new BigDecimal("80"));
        DynamicObject multi = indicator(content, "Multi", "B", "isresrequired", true);
        DynamicObject comment = indicator(content, "Comment", "D", "isrequired", true);
        data.save();
        option(content, multi, "2", false, "1");
        option(content, multi, "5", true, "2");
        data.save();
        // The task is read back from the store so that the content passed in holds the options
        // added before the second save.
        DynamicObject stored = OnlineData.TASKS.loadSingle(id(data.task)).getDynamicObjectCollection(
            "contententryentity").get(0);

        // a missing required result comes first; the bound itself is outside the range (minimum as lower bound)
        assertEquals(asList("“Comment”", "“Score”"), service.tipIndicatorMust(singletonList(
            result(score, "80", null, null)), stored));
        // -1 lies below the minimum of 0, and the choices 2,5 include option 5, which needs a
        // reason. The comment is filled, so only these two are reported, in this order.
        assertEquals(asList("“Score”", "“Multi”"), service.tipIndicatorMust(asList(result(score, "-1", null, null),
            result(multi, null, "2,5", null), result(comment, null, null, "ok")), stored));
        // A score of 95 above the bound of 80 passes once a reason is given. A second 95 with
        // indicatorClassify "2" passes with an empty reason, and choosing only option 2 needs
        // none.
        ResultObjectDTO explained = result(score, "95", null, null);
        explained.setReason("Exceptional");
        ResultObjectDTO freeScore = result(score, "95", null, null);
        freeScore.setIndicatorClassify("2");
        assertEquals(emptyList(), service.tipIndicatorMust(asList(explained, freeScore,
            result(multi, null, "2", null), result(comment, null, null, "ok")), stored));
    }

    @Test
    void assignmentChecksOfARealNameEvaluator() {
        // Evaluator 7001 is identified once by person id and once, with evaluatorIdType "1", by
        // the phone stored on his subtasks; both logins must give the same answers.
        OnlineData.RealNameTask t = new OnlineData.RealNameTask();
        long taskId = t.taskId;
        LoginParamDTO byPhone = realName(taskId, 0L);
        byPhone.setEvaluatorIdType("1");
        byPhone.setEvaluator("13800000001");

        for (LoginParamDTO me : asList(t.me, byPhone)) {
            // A and B are returned because he holds subtasks for them; X, for which he has none,
            // is left out.
            assertEquals(asList(id(t.a), id(t.b)), service.validEvalObjDel(me, t.task, t.content, t.kind));
            assertEquals("", service.validEvaluatorDel(taskId, id(t.first), me, t.task, t.kind));
            // He holds no subtask of the second content, so that content is reported as invalid
            // for him.
            assertEquals(CONTENT_INVALID, service.validEvaluatorDel(taskId, id(t.second), me, t.task, t.kind));
            // B's subtask has status "C" and yields OBJ_DONE, while A's, with status "A", yields
            // an empty string.
            assertEquals(OBJ_DONE, service.mutuallyRepeat(me, singletonList(id(t.b)), t.task, t.content, t.kind));
            assertEquals("", service.mutuallyRepeat(me, singletonList(id(t.a)), t.task, t.content, t.kind));
        }
        // Person 7003 holds no subtask of this task at all, so the message is about the whole
        // task.
        assertEquals(TASK_INVALID,
            service.validEvaluatorDel(taskId, id(t.first), realName(taskId, 7003L), t.task, t.kind));
    }

    @Test
    void assignmentChecksAndLimitOfAnAnonymousEvaluator() {
        OnlineData data = new OnlineData("2", "1");
        // Both contents allow two evaluators. N1 ends up with subtasks on both contents, and N2
        // only on the first.
        DynamicObject first = data.content("First", "evaluatornummax", 2, "nologinsetting", "4");
        DynamicObject a = person(first, "A");
        DynamicObject b = person(first, "B");
        DynamicObject second = data.content("Second", "evaluatornummax", 2, "nologinsetting", "4");
        DynamicObject d = person(second, "D");
        long taskId = data.save();
        data.subtask(first, a, "A", "evaluatornumber", "N1");
        data.subtask(second, d, "A", "evaluatornumber", "N1");
        data.subtask(first, a, "C", "evaluatornumber", "N2");
        String kind = EvaluatorTypeEnum.ANON_NO_MAIN_BODY.getCode();
        FormView view = data.view(kind, first, second);
        DynamicObject task = OnlineData.TASKS.loadSingle(taskId);
        DynamicObject content = model.getEvalContentById(view, id(first));
        LoginParamDTO me = noLogin(taskId, "N1", null);

        assertEquals(asList(id(a), id(b)), service.validEvalObjDel(me, task, content, kind));
        assertEquals("", service.validEvaluatorDel(taskId, id(first), me, task, kind));
        assertEquals(TASK_INVALID,
            service.validEvaluatorDel(taskId, id(first), noLogin(taskId, "N9", null), task, kind));
        // N2 holds no subtask of the second content, though N1 does
        LoginParamDTO n2 = noLogin(taskId, "N2", null);
        assertEquals(CONTENT_INVALID, service.validEvaluatorDel(taskId, id(second), n2, task, kind));
        assertEquals(CONTENT_INVALID, new EvalTaskComValidatorService().validEvaluatorDel(task,
            model.getEvalContentById(view, id(second)), n2, kind));
        assertEquals("", service.mutuallyRepeat(me, singletonList(id(a)), task, content, kind));
        assertEquals("", service.validCommitAllByEvalTask(view, taskId, id(first), me, kind));
        // Two evaluators on A of the first content meet its limit of 2 and give no message. After
        // N3 is added the count passes the limit, and because the second content still has room
        // the message sends him on to it.
        assertEquals("", service.overEvaluatorMaxLimit(view, me, id(a), task, content, kind));
        data.subtask(first, a, "D", "evaluatornumber", "N3");
        assertEquals(NEXT_CONTENT, service.overEvaluatorMaxLimit(view, me, id(a), task, content, kind));
        // the submission check files it as "go on with the next content"
        assertEquals(singletonMap(EvalValidTypeEnum.CUR_OVER_EVALUATOR_NUM.getCode(), NEXT_CONTENT),
            new EvalTaskComValidatorService().evalOnlineComValidAddFinishAddOverEvaluatorLimit(view, me, id(a), task,
                content, false));
        data.subtask(second, d, "C", "evaluatornumber", "N2");
        data.subtask(second, d, "C", "evaluatornumber", "N3");
        // Now the second content also has three evaluators against its limit of two, so no content
        // has room and submission is refused.
        assertEquals(LIMIT_REACHED, service.overEvaluatorMaxLimit(view, me, id(a), task, content, kind));
        // a content whose limit is 0 has no limit: it has room
        person(data.content("Third", "evaluatornummax", 0, "nologinsetting", "4"), "E");
        // Saving stores the third content and its person; with its limit of 0 it counts as having
        // room again.
        data.save();
        assertEquals(NEXT_CONTENT, service.overEvaluatorMaxLimit(view, me, id(a), task, content, kind));
    }

    @Test
    void mainBodyLimitCountsThatBodyOnly() {
        OnlineData data = new OnlineData("2", "1");
        // The two anonymous bodies each allow one participant, while the content-wide limit of 5
        // is far from reached by the single subtask.
        DynamicObject content = data.content("Appraisal", "evalmainbody", "10", "evaluatornummax", 5);
        for (String bodyName : asList("Peers", "Leaders")) {
            DynamicObject body = content.getDynamicObjectCollection("evaluatoranonsubentry").addNew();
            body.set("evalbodynameanon", bodyName);
            body.set("participantnumber", 1);
        }
        DynamicObject a = person(content, "A");
        long taskId = data.save();
        // The only subtask belongs to N2 under the body Peers.
        data.subtask(content, a, "C", "evaluatornumber", "N2", "evalbodynameanon", "Peers");
        String kind = EvaluatorTypeEnum.ANON_MAIN_BODY.getCode();
        FormView view = data.view(kind, content);
        DynamicObject task = OnlineData.TASKS.loadSingle(taskId);
        DynamicObject formContent = model.getEvalContentById(view, id(content));

        // As a Peer, N1 finds that body's single place taken by N2, while as a Leader his body is
        // still empty, so the count is kept per body.
        assertEquals(LIMIT_REACHED, service.overEvaluatorMaxLimit(view, noLogin(taskId, "N1", "Peers"), id(a), task,
            formContent, kind));
        assertEquals("", service.overEvaluatorMaxLimit(view, noLogin(taskId, "N1", "Leaders"), id(a), task,
            formContent, kind));
    }

    /**
     * The DTO starts with an empty reason, so a result only has a reason when a test sets one; a
     * null numerical stays null.
     */
    private static ResultObjectDTO result(DynamicObject indicator, String numerical, String multipleChoice,
        String evaluate) {
        ResultObjectDTO result = new ResultObjectDTO();
        result.setIndicatorId(id(indicator));
        result.setIndicatorType(indicator.getString("indicatortype"));
        result.setNumerical(numerical == null ? null : new BigDecimal(numerical));
        result.setMultipleChoice(multipleChoice);
        result.setEvaluate(evaluate);
        result.setReason("");
        return result;
    }
}
