/*
 * Checks how the online evaluation model service reads a form view built from a stored task. It
 * checks that the contents come back in the order the view lists them. It checks that the
 * evaluator type and the no-login parameter change once a content is picked in "concombo". It
 * checks that answers entered on the form become per-object result lists with option scores
 * resolved, and that total scores are written back to the object entry. The options are added
 * after the task's first save and are followed by a second save, so the view is opened on a task
 * whose content, people, indicators and options are all stored.
 */
package kd.hrmp.bes.business.domain.evalonline;

import static java.util.Arrays.asList;
import static kd.hrmp.bes.business.domain.evaltask.OnlineData.answer;
import static kd.hrmp.bes.business.domain.evaltask.OnlineData.id;
import static kd.hrmp.bes.business.domain.evaltask.OnlineData.indicator;
import static kd.hrmp.bes.business.domain.evaltask.OnlineData.option;
import static kd.hrmp.bes.business.domain.evaltask.OnlineData.person;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.hrmp.bes.business.domain.evaltask.OnlineData;
import kd.hrmp.bes.common.dto.ResultObjectDTO;
import kd.hrmp.bes.common.enums.EvaluatorTypeEnum;

class EvalOnlineViewDateModelServiceTest {

    private final EvalOnlineViewDateModelService model = new EvalOnlineViewDateModelService();

    @Test
    void readsContentsTaskAndResultsFromTheFormAndWritesTotalScores() {
        OnlineData data = new OnlineData("2", "1");
        DynamicObject first = data.content("First", "nologinsetting", "4", "indicatorevaltype", "20");
        DynamicObject a = person(first, "A");
        DynamicObject b = person(first, "B");
        DynamicObject choice = indicator(first, "Choice", "A");
        DynamicObject score = indicator(first, "Score", "C");
        DynamicObject second = data.content("Second", "specificevaluator", "20");
        long taskId = data.save();
        option(first, choice, "1", false, "10");
        option(first, choice, "2", false, "5");
        data.save();
        // The view is given the second content before the first, and both content checks below
        // expect that same order, so the service keeps the view's order rather than the order the
        // contents were created in.
        FormView view = data.view(EvaluatorTypeEnum.ANON_NO_EVALUATOR.getCode(), second, first);

        assertEquals(asList(id(second), id(first)), ids(model.getEvalAllContentByTask(view)));
        DynamicObject task = model.getEvalTaskWithAllContent(view);
        assertEquals(taskId, id(task));
        assertEquals(asList(id(second), id(first)), ids(task.getDynamicObjectCollection("contententryentity")));
        // With nothing chosen in "concombo" the service returns the type the view was opened with
        // and an empty parameter; once the first content is chosen it reports ANON_NO_MAIN_BODY
        // and the "4" that content was created with.
        assertEquals(EvaluatorTypeEnum.ANON_NO_EVALUATOR, model.getEvaluatorTypeEnumByTask(view));
        assertEquals("", model.getNoLoginSettingParam(view));
        view.getModel().setValue("concombo", String.valueOf(id(first)));
        assertEquals(EvaluatorTypeEnum.ANON_NO_MAIN_BODY, model.getEvaluatorTypeEnumByTask(view));
        assertEquals("4", model.getNoLoginSettingParam(view));

        // option scoring: a single choice scores its option's optscore
        answer(view, 1, a, choice, "singlechoice", "2");
        answer(view, 1, a, score, "numerical", new BigDecimal("7"));
        answer(view, 1, b, choice, "singlechoice", "1", "reason", "Why");
        // Results are keyed by object id, with each object's list in answer order: A gets [5, 7],
        // its choice of option "2" followed by its numerical 7, and B gets [10] with its reason
        // "Why" kept on the entry.
        Map<Long, List<ResultObjectDTO>> results = model.getCacheResultObjectDTOMap(view, id(first));
        assertEquals(asList(new BigDecimal("5"), new BigDecimal("7")), numericals(results.get(id(a))));
        assertEquals(asList(new BigDecimal("10")), numericals(results.get(id(b))));
        assertEquals("Why", results.get(id(b)).get(0).getReason());

        // Totals are keyed by object id; after setTotalScore, each object row's "score" holds its
        // total (A 12, B 10), and the view reports only "objsubentryentity" as refreshed.
        Map<Long, ResultObjectDTO> totals = new HashMap<>();
        totals.put(id(a), total("12"));
        totals.put(id(b), total("10"));
        model.setTotalScore(view, id(first), totals);
        assertEquals(asList(new BigDecimal("12"), new BigDecimal("10")), model.getEvalContentDoById(view, id(first))
            .getDynamicObjectCollection("objsubentryentity").stream().map(object -> object.getBigDecimal("score"))
            .collect(Collectors.toList()));
        assertEquals(asList("objsubentryentity"), view.getUpdatedKeys());
    }

    /**
     * Maps rows to their ids in the order the service returned them, so the assertions check order
     * as well as membership.
     */
    private static List<Long> ids(List<DynamicObject> rows) {
        return rows.stream().map(OnlineData::id).collect(Collectors.toList());
    }

    /**
     * Pulls each result's numerical value, keeping answer order.
     */
    private static List<BigDecimal> numericals(List<ResultObjectDTO> results) {
        return results.stream().map(ResultObjectDTO::getNumerical).collect(Collectors.toList());
    }

    /**
     * Builds a result that carries only a numerical score, which is all setTotalScore reads in
     * this test.
     */
    private static ResultObjectDTO total(String score) {
        ResultObjectDTO total = new ResultObjectDTO();
        total.setNumerical(new BigDecimal(score));
        return total;
    }
}
