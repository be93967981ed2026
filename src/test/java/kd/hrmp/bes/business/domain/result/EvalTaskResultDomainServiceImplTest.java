/*
 * Tests that the task result service groups tracked person records by content id for one task. It
 * skips records that are marked removed or belong to another task. Each row holds the person's
 * counts, total score and the content's evaluation type. Only unscored contents get a totaleval
 * list of option votes.
 */
package kd.hrmp.bes.business.domain.result;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class EvalTaskResultDomainServiceImplTest {

    /**
     * This is the tracked person store; records are saved here before querying.
     */
    private static final HRBaseServiceHelper TRACKED = new HRBaseServiceHelper("bes_trackevalobjper");

    private static DynamicObject indicator(DynamicObject content, String areaCode, String type, String classify) {
        DynamicObject indicator = content.getDynamicObjectCollection("indicatorsubentry").addNew();
        indicator.set("areacode", areaCode);
        indicator.set("indicatortype", type);
        indicator.set("indicatorclassify", classify);
        return indicator;
    }

    /**
     * Every record gets the same counts of 3 total, 2 complete and 1 waived, and a total score of
     * 88.5, so only the name, task, content and removal flag vary.
     */
    private static DynamicObject tracked(long taskId, long contentId, String name, boolean removed) {
        DynamicObject record = TRACKED.generateEmptyDynamicObject();
        record.set("evaltask", taskId);
        record.set("taskcontentid", contentId);
        record.set("removemark", removed);
        record.set("pername", name);
        record.set("pernumber", name + "-no");
        record.set("totalevalnum", 3);
        record.set("completeevalnum", 2);
        record.set("waiverevalnum", 1);
        record.set("totalscore", new BigDecimal("88.5"));
        return record;
    }

    private static void vote(DynamicObject record, long indicatorId, String option, int seq, int votes) {
        DynamicObject row = record.getDynamicObjectCollection("noscoreentry").addNew();
        row.set("indicator", indicatorId);
        row.set("optname", option);
        row.set("optsindicaseq", seq);
        row.set("optvotes", new BigDecimal(votes));
        // The ratio is votes out of a fixed 4, for example 3 / 4 = 0.75, which is asserted below.
        row.set("optratio", new BigDecimal(votes).divide(new BigDecimal(4)));
    }

    @Test
    void resultPerContentWithOptionVotesOfTheUnscoredContent() {
        DynamicObject task = new HRBaseServiceHelper("bes_evaltask").generateEmptyDynamicObject();
        DynamicObject scored = task.getDynamicObjectCollection("contententryentity").addNew();
        // "20" marks the scored content and "10" the unscored one, whose rows alone get a
        // totaleval entry.
        scored.set("indicatorevaltype", "20");
        indicator(scored, "2", "A", "2");
        DynamicObject unscored = task.getDynamicObjectCollection("contententryentity").addNew();
        unscored.set("indicatorevaltype", "10");
        // Both indicators share area "2" and classify "2" and differ only in type: "D" for the
        // comment and "A" for the summary.
        DynamicObject comment = indicator(unscored, "2", "D", "2");
        DynamicObject summary = indicator(unscored, "2", "A", "2");
        new HRBaseServiceHelper("bes_evaltask").save(task);
        long taskId = task.getLong("id");

        DynamicObject anna = tracked(taskId, scored.getLong("id"), "anna", false);
        DynamicObject bert = tracked(taskId, unscored.getLong("id"), "bert", false);
        vote(bert, summary.getLong("id"), "good", 1, 3);
        vote(bert, summary.getLong("id"), "poor", 2, 1);
        // This vote is on the "D" indicator, and the result shows only the summary's two votes, so
        // it is left out.
        vote(bert, comment.getLong("id"), "other", 1, 4);
        // "gone" is marked removed and "elsewhere" belongs to the next task id, so neither may
        // appear.
        TRACKED.save(new DynamicObject[] {anna, bert, tracked(taskId, scored.getLong("id"), "gone", true),
            tracked(taskId + 1, unscored.getLong("id"), "elsewhere", false)});

        Map<Long, List<Map<String, Object>>> result = new EvalTaskResultDomainServiceImpl().getEvalTaskResult(taskId);

        // The result is keyed by content id, with one entry for each content that has live
        // records.
        assertEquals(2, result.size());
        List<Map<String, Object>> scoredRows = result.get(scored.getLong("id"));
        assertEquals(1, scoredRows.size());
        Map<String, Object> annaRow = scoredRows.get(0);
        assertEquals("anna", annaRow.get("pername"));
        assertEquals("anna-no", annaRow.get("pernumber"));
        assertEquals(3, annaRow.get("totalevalnum"));
        assertEquals(2, annaRow.get("completeevalnum"));
        assertEquals(1, annaRow.get("waiverevalnum"));
        assertEquals(new BigDecimal("88.5"), annaRow.get("totalscore"));
        assertEquals("20", annaRow.get("indicatorevaltype"));
        // Scored content rows carry no totaleval key at all.
        assertFalse(annaRow.containsKey("totaleval"));

        List<Map<String, Object>> unscoredRows = result.get(unscored.getLong("id"));
        assertEquals(1, unscoredRows.size());
        assertEquals("bert", unscoredRows.get(0).get("pername"));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> votes = (List<Map<String, Object>>) unscoredRows.get(0).get("totaleval");
        assertEquals(2, votes.size());
        // The votes come back in option sequence order, good (1) before poor (2), with the ratio 3
        // / 4 = 0.75.
        assertEquals("good", votes.get(0).get("optname"));
        assertEquals(1, votes.get(0).get("optsindicaseq"));
        assertEquals(new BigDecimal(3), votes.get(0).get("optvotes"));
        assertEquals(new BigDecimal("0.75"), votes.get(0).get("optratio"));
        assertEquals("poor", votes.get(1).get("optname"));
    }
}
