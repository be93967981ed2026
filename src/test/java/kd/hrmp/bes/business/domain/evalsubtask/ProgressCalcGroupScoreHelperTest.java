/*
 * Tests the group-score calculation of ProgressCalcGroupScoreHelper on contents of stored tasks.
 * Subtask rows are built in memory per evaluator or per object, fed to the helper one key at a
 * time, and then a final call writes the group's score onto a tracked record. On the object side,
 * method "1" weights each indicator, method "2" sums plainly and method "3" averages. With
 * evalmainbody "10", evaluators are grouped into main bodies and weighted per body. The result is
 * averaged over evaluators and rounded by the content's accuracy and carry type. The evaluator
 * side averages per-object sums over a given object count. Each tracked record's other group keeps
 * its 5.
 */
package kd.hrmp.bes.business.domain.evalsubtask;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.EvalTaskEntityService;

class ProgressCalcGroupScoreHelperTest {

    private static final long GROUP = 7L;

    private static final long OTHER_GROUP = 8L;

    /** A content of a stored task, loaded the way the tracking code loads it, with its indicator ids. */
    private static class Content {
        /**
         * The content as EvalTaskEntityService loads it from storage, which is what the helper
         * reads its method, main-body, carry and accuracy settings from.
         */
        DynamicObject contentObj;
        ProgressCalcHelper helper;
        /**
         * The stored indicator ids, in the order the weights were given; rows ties its i-th
         * numerical to the i-th id.
         */
        List<Long> indicatorIds = new ArrayList<>();
        /**
         * Keyed by evaluator or object; insertion order is kept, so keys are fed to the helper in
         * the order they were added.
         */
        Map<String, List<DynamicObject>> rowsByKey = new LinkedHashMap<>();

        /** Evaluated (or, with status "A", open) rows of one evaluator or object: one per numerical, indicators in order. */
        Content rows(String key, String status, String... numericals) {
            // Passing more numericals than the content has indicators throws
            // IndexOutOfBoundsException; fewer leaves the later indicators without a row for that
            // key.
            for (int i = 0; i < numericals.length; i++) {
                DynamicObject row = new DynamicObject();
                row.set("taskstatus", status);
                row.set("evalindicatorentryid", indicatorIds.get(i));
                row.set("numerical", new BigDecimal(numericals[i]));
                rowsByKey.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
            }
            return this;
        }

        /** Sets a field on every row of the key. */
        Content with(String key, String field, Object value) {
            // The key must already have been added by rows, because a key that is not in the map
            // returns null here.
            rowsByKey.get(key).forEach(row -> row.set(field, value));
            return this;
        }
    }

    /**
     * Builds a task with one content of object type "10" and one indicator of type "C" in GROUP
     * per weight. It saves the task, then reloads the content by id and builds a
     * ProgressCalcHelper over that same id. The indicator ids are read after the save.
     */
    private static Content content(String realOrCryptonym, String calcMethod, String evalMainBody, String carryType,
        int accuracy, int... indicatorWeights) {
        DynamicObject task = new HRBaseServiceHelper("bes_evaltask").generateEmptyDynamicObject();
        task.set("realorcryptonym", realOrCryptonym);
        DynamicObject row = task.getDynamicObjectCollection("contententryentity").addNew();
        row.set("evaledobjtype", "10");
        row.set("calcmethod", calcMethod);
        row.set("evalmainbody", evalMainBody);
        row.set("carrytype", carryType);
        row.set("scoreaccuracy", accuracy);
        for (int weight : indicatorWeights) {
            DynamicObject indicator = row.getDynamicObjectCollection("indicatorsubentry").addNew();
            indicator.set("areacode", "0");
            indicator.set("indicatortype", "C");
            indicator.set("group", GROUP);
            indicator.set("weight", new BigDecimal(weight));
        }
        new HRBaseServiceHelper("bes_evaltask").save(task);
        Content content = new Content();
        List<Long> contentIds = Collections.singletonList(row.getLong("id"));
        content.contentObj = new EvalTaskEntityService().queryContentOriginByContentId(contentIds).get(contentIds.get(0));
        content.helper = new ProgressCalcHelper(contentIds);
        row.getDynamicObjectCollection("indicatorsubentry").forEach(indicator -> content.indicatorIds.add(indicator.getLong("id")));
        return content;
    }

    /** A tracked record with a row for the group and one for another group holding 5. */
    private static DynamicObject tracked(String oldScore) {
        DynamicObject tracked = new HRBaseServiceHelper("bes_trackevalobjper").generateEmptyDynamicObject();
        DynamicObject row = tracked.getDynamicObjectCollection("groupscoreentry").addNew();
        row.set("groupentryid", GROUP);
        row.set("groupscore", new BigDecimal(oldScore));
        DynamicObject other = tracked.getDynamicObjectCollection("groupscoreentry").addNew();
        other.set("groupentryid", OTHER_GROUP);
        other.set("groupscore", new BigDecimal(5));
        return tracked;
    }

    /**
     * Throws NoSuchElementException if the record has no row for that group.
     */
    private static BigDecimal groupScore(DynamicObject tracked, long group) {
        return tracked.getDynamicObjectCollection("groupscoreentry").stream()
            .filter(row -> row.getLong("groupentryid") == group).findFirst().get().getBigDecimal("groupscore");
    }

    /** Object side: one evaluator per key of the content's rows. */
    private static DynamicObject scoreObject(Content content) {
        // The group starts at 42, so a passing assertion shows the helper overwrote it.
        DynamicObject evalObj = tracked("42");
        ProgressCalcGroupScoreHelper helper = new ProgressCalcGroupScoreHelper(content.helper);
        helper.setContentObj(content.contentObj);
        helper.setGroupEntryId(GROUP);
        helper.setEvalObj(evalObj);
        helper.setCurEvalObjAllEvalSubTaskGroupByEvaluator(content.rowsByKey);
        helper.setCurGroupTotalIndicatorNum(content.indicatorIds.size());
        // The evaluator count is the number of keys, so an evaluator that only has open rows still
        // counts toward the divisor.
        helper.setEvaluatorNum(content.rowsByKey.size());
        content.rowsByKey.forEach((evaluatorId, rows) -> {
            helper.setEvaluatorId(evaluatorId);
            helper.setCurGroupSubTaskList(rows);
            helper.calcEvalObjGroupIndicatorScore();
        });
        // The group score is written only by this call, after every evaluator has been fed in.
        helper.doCalcEvalObjGroupScore();
        return evalObj;
    }

    @Test
    void objectSideWritesTheGroupScoreOfTwoEvaluators() {
        // method "1", no main bodies: weights 40/60 give 0.4*81+0.6*89 = 85.8 and 0.4*70+0.6*95 = 85; (85.8+85)/2 = 85.4
        Content weighted = content("1", "1", "20", "10", 0, 40, 60)
            .rows("e1", "C", "81", "89").rows("e2", "C", "70", "95").with("e2", "evalbodyweight", new BigDecimal(100));
        DynamicObject evalObj = scoreObject(weighted);
        // 85.4 becomes 85 at accuracy 0 with carry type "10"; e2's body weight of 100 does not
        // change the result, because evalmainbody is "20".
        assertEquals(new BigDecimal("85"), groupScore(evalObj, GROUP));
        assertEquals(new BigDecimal(5), groupScore(evalObj, OTHER_GROUP));

        // method "3", main bodies of a real-name task: e1 alone in body 1 at 60 %, averaging (80+90)/2 = 85;
        // e2 (70+75)/2 = 72.5 and the unevaluated e3 in body 2 at 40 %: 0.6*85 + 0.4*72.5/2 = 65.5
        Content bodies = content("1", "3", "10", "10", 1, 40, 60)
            .rows("e1", "C", "80", "90").with("e1", "evaluatorrealentryid", 1L).with("e1", "evalbodyweight", new BigDecimal(60))
            .rows("e2", "C", "70", "75").with("e2", "evaluatorrealentryid", 2L).with("e2", "evalbodyweight", new BigDecimal(40))
            .rows("e3", "A", "0", "0").with("e3", "evaluatorrealentryid", 2L).with("e3", "evalbodyweight", new BigDecimal(40));
        assertEquals(new BigDecimal("65.5"), groupScore(scoreObject(bodies), GROUP));
    }

    @Test
    void evaluatorSideWritesTheAverageOverItsObjects() {
        // method "2" sums: o1 8+6 = 14, o2 9+4.5 = 13.5, o3 not evaluated; (14+13.5)/3 = 9.1666.. -> 9.17
        Content content = content("1", "2", "20", "10", 2, 40, 60)
            .rows("1001", "C", "8", "6").rows("1002", "C", "9", "4.5").rows("1003", "A", "7", "7");
        DynamicObject evaluator = tracked("42");
        ProgressCalcGroupScoreHelper helper = new ProgressCalcGroupScoreHelper(content.helper);
        helper.setContentObj(content.contentObj);
        helper.setGroupEntryId(GROUP);
        helper.setEvaluator(evaluator);
        helper.setCurGroupTotalIndicatorNum(2);
        // The count 3 includes o3, whose rows are all open, which is why the sum is divided by 3
        // rather than 2.
        helper.setEvalObjNum(3);
        content.rowsByKey.forEach((evalObjId, rows) -> {
            // On this side keys are parsed as object ids, so they must be numeric strings.
            helper.setEvalObjId(Long.parseLong(evalObjId));
            helper.setCurGroupSubTaskList(rows);
            helper.calcTotalEvaluatorScore();
        });
        helper.doCalcEvaluatorGroupScore();
        assertEquals(new BigDecimal("9.17"), groupScore(evaluator, GROUP));
    }

    @ParameterizedTest
    @CsvSource({"20, 95, 86", "30, 95.4, 85"})
    void carryTypeRoundsUpOrDown(String carryType, String e2Second, String expected) {
        // 85.4 rounds up to 86 (half up would give 85); 85.52 rounds down to 85 (half up would give 86)
        Content content = content("1", "1", "20", carryType, 0, 40, 60).rows("e1", "C", "81", "89").rows("e2", "C", "70", e2Second);
        assertEquals(new BigDecimal(expected), groupScore(scoreObject(content), GROUP));
    }

    @Test
    void plainSumIgnoresIndicatorWeightsAndUncountedRows() {
        // method "2": e1 counts 8+6 only (its open row and its row of another content's indicator are skipped);
        // e2 has no evaluated row yet still counts as an evaluator: 14/2 = 7
        Content other = content("1", "2", "20", "10", 0, 100);
        Content content = content("1", "2", "20", "10", 0, 40, 60).rows("e1", "C", "8", "6").rows("e1", "A", "100").rows("e2", "A", "9", "9");
        DynamicObject foreign = new DynamicObject();
        foreign.set("taskstatus", "C");
        foreign.set("evalindicatorentryid", other.indicatorIds.get(0));
        foreign.set("numerical", new BigDecimal(50));
        content.rowsByKey.get("e1").add(foreign);
        assertEquals(new BigDecimal("7"), groupScore(scoreObject(content), GROUP));
    }

    @Test
    void anonymousMainBodiesByNameAndZeroWeightCountsAsFull() {
        // body "leaders": e1 at weight 0 (= 100 %) scores 14; body "peers": e2 at 50 % scores 10: 14 + 5 = 19
        Content content = content("2", "2", "10", "10", 0, 40, 60)
            .rows("e1", "C", "8", "6").with("e1", "evalbodynameanon", "leaders").with("e1", "evalbodyweight", BigDecimal.ZERO)
            .rows("e2", "C", "4", "6").with("e2", "evalbodynameanon", "peers").with("e2", "evalbodyweight", new BigDecimal(50));
        assertEquals(new BigDecimal("19"), groupScore(scoreObject(content), GROUP));
    }

    @Test
    void noEvaluatedRowZeroesTheGroupScore() {
        // All of e1's rows are open, so no row counts.
        Content content = content("1", "1", "20", "10", 0, 40, 60).rows("e1", "A", "81", "89");
        DynamicObject evalObj = scoreObject(content);
        // The result must equal BigDecimal.ZERO at scale 0, and the other group's 5 is left as it
        // was.
        assertEquals(BigDecimal.ZERO, groupScore(evalObj, GROUP));
        assertEquals(new BigDecimal(5), groupScore(evalObj, OTHER_GROUP));
    }
}
