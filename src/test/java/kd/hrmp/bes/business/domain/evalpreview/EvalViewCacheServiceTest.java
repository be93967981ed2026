/*
 * Tests the page cache that EvalViewCacheService keeps for an evaluation view, and its updates to
 * the view's model rows. One test seeds the cache from the task's contents, adds subtask statuses,
 * an object score and must-fill text, then reads them all back. The other edits the content entry
 * of the view directly. It checks which object rows take a content status, how a waiver zeroes an
 * object's score and clears only that object's answers, and which entry keys the view reports as
 * updated. Each test starts from a freshly stored content with two people and one indicator,
 * opened as a real-user view.
 */
package kd.hrmp.bes.business.domain.evalpreview;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonMap;
import static kd.hrmp.bes.business.domain.evaltask.OnlineData.answer;
import static kd.hrmp.bes.business.domain.evaltask.OnlineData.id;
import static kd.hrmp.bes.business.domain.evaltask.OnlineData.indicator;
import static kd.hrmp.bes.business.domain.evaltask.OnlineData.person;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mvc.form.FormView;
import kd.hrmp.bes.business.domain.evalonline.EvalOnlineViewDateModelService;
import kd.hrmp.bes.business.domain.evaltask.OnlineData;
import kd.hrmp.bes.common.dto.EvalOnlineDTO;
import kd.hrmp.bes.common.dto.EvalOnlineObjDTO;
import kd.hrmp.bes.common.enums.EvaluatorTypeEnum;

class EvalViewCacheServiceTest {

    private final EvalViewCacheService cache = new EvalViewCacheService();

    /**
     * These fields are set afresh by onlineForm before each test, so the two tests share no rows
     * or cache.
     */
    private DynamicObject content;

    private DynamicObject a;

    private DynamicObject b;

    private DynamicObject score;

    private FormView view;

    @BeforeEach
    void onlineForm() {
        OnlineData data = new OnlineData("1", "1");
        content = data.content("Appraisal");
        a = person(content, "A");
        b = person(content, "B");
        score = indicator(content, "Score", "C");
        data.save();
        view = data.view(EvaluatorTypeEnum.REAL_USER_NO_MAIN_BODY.getCode(), content);
    }

    @Test
    void pageCacheKeepsContentsWithObjectStatusScoreAndMustFillInfo() {
        Map<Long, String> subtaskStatus = new HashMap<>();
        subtaskStatus.put(id(a), "A");
        subtaskStatus.put(id(b), "C");

        // The cache is seeded from the contents first; the status, score and must-fill calls after
        // it change that seeded content, as the reads below show.
        cache.updateCacheByContentTask(view, new EvalOnlineViewDateModelService().getEvalAllContentByTask(view));
        cache.updateCacheByEvalSubStatusMap(view, subtaskStatus, id(content), "Appraisal");
        cache.updateCacheByObjScore(view, id(content), new BigDecimal("88"), id(b));
        // updateMustFillInfoByMust returns the content list with the text applied, and that list
        // is put back into the page cache before it is read.
        cache.putEvalOnlineDTOListPageCache(view, cache.updateMustFillInfoByMust(view, id(content), "“Score”"));

        List<EvalOnlineDTO> contents = cache.getEvalOnlineDTOListPageCache(view);
        assertEquals(1, contents.size());
        assertEquals("Appraisal", contents.get(0).getContentName());
        assertEquals("“Score”", contents.get(0).getMustFillInfo());
        // Object statuses, keyed by object id, must equal the map passed in: A has "A" and B has
        // "C".
        assertEquals(subtaskStatus, contents.get(0).getObjDTOList().stream()
            .collect(Collectors.toMap(EvalOnlineObjDTO::getObjId, EvalOnlineObjDTO::getObjStatus)));
        assertEquals(new BigDecimal("88"), cache.getEvalOnlineObjDTOScore(view, id(content), id(b)));
    }

    @Test
    void modelRowUpdatesRefreshTheView() {
        answer(view, 0, a, score, "numerical", new BigDecimal("70"), "reason", "Why");
        answer(view, 0, b, score, "numerical", new BigDecimal("60"));
        DynamicObject row = view.getModel().getEntryEntity("contententryentity").get(0);
        DynamicObjectCollection objects = row.getDynamicObjectCollection("objsubentryentity");
        // B is marked "D" beforehand, so the content update below changes A to "C" and leaves B at
        // "D".
        objects.get(1).set("evalstatus", "D");

        // the content status reaches the objects still to evaluate only
        cache.updateCacheByContentStatus(view, id(content), "C");
        assertEquals("C", row.getString("contentstatus"));
        assertEquals(asList("C", "D"), statuses(objects));
        cache.updateCacheByMustFillInfo(view, id(content), "“Score”");
        assertEquals(singletonMap(id(content), "“Score”"), cache.getMustFillByCache(view));
        // Only A's row changes: [C, D] becomes [A, D].
        cache.updateCacheByObjStatus(view, id(content), "A", id(a));
        assertEquals(asList("A", "D"), statuses(objects));

        // waiving A: status and zero score on its object row, its answers cleared, B's kept
        cache.updateCacheByObjStatusAndScoreForWaiver(view, id(content), "D", id(a), true, 2);
        assertEquals(asList("D", "D"), statuses(objects));
        // The score is compared as "0.00" because BigDecimal.equals also compares scale, so a zero
        // with any other scale would fail.
        assertEquals(new BigDecimal("0.00"), objects.get(0).getBigDecimal("score"));
        DynamicObjectCollection results = row.getDynamicObjectCollection("resultsubentryentity");
        assertNull(results.get(0).get("numerical"));
        assertNull(results.get(0).get("reason"));
        assertEquals(new BigDecimal("60"), results.get(1).getBigDecimal("numerical"));
        // The updated keys build up over the whole test in call order: the content entry twice,
        // then the object and result entries from the waiver.
        assertEquals(asList("contententryentity", "contententryentity", "objsubentryentity", "resultsubentryentity"),
            view.getUpdatedKeys());

        // by content name too, only the objects still to evaluate take the status
        objects.get(0).set("evalstatus", "");
        cache.updateCacheByContentStatus(view, "Appraisal", "C");
        // A's blank status counts as still to evaluate: ["", D] becomes [C, D].
        assertEquals(asList("C", "D"), statuses(objects));
    }

    /**
     * Reads each object row's "evalstatus", keeping row order.
     */
    private static List<String> statuses(DynamicObjectCollection objects) {
        return objects.stream().map(object -> object.getString("evalstatus")).collect(Collectors.toList());
    }
}
