/*
 * Tests the per-task content sequence and the anonymous evaluator records. freshId saves an empty
 * anonymous record to get an unused id, which serves as a task id for the sequence and as an entry
 * id for the anonymous lookups. The by-id lookups skip rows marked removed while the All variants
 * return them, and updateAonQrStatus writes changed fields back.
 */
package kd.hrmp.bes.business.domain.entityservice.evalsubtask.track;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The per-task sequence and the anonymous evaluator records.
 */
class TrackEntityServicesTest {

    private final TrackEvaluatorAnonEntityService anonService = new TrackEvaluatorAnonEntityService();

    /** A fresh id: that of a newly saved record. */
    private long freshId() {
        // The id of a newly saved record has not been used as a key yet, so the sequences and
        // lookups below begin empty.
        return saveAnon().getLong("id");
    }

    private DynamicObject saveAnon(Object... values) {
        DynamicObject anon = anonService.generateEmptyDynamicObject();
        for (int i = 0; i < values.length; i += 2) {
            anon.set((String) values[i], values[i + 1]);
        }
        anonService.save(anon);
        return anon;
    }

    @Test
    void contentSequenceCountsOneTwoThreePerTask() {
        EvalContentSeqEntityService seqService = new EvalContentSeqEntityService();
        Long task = freshId();
        Long otherTask = freshId();

        // The first call for a task returns 1 and each later call adds one; another task counts on
        // its own.
        assertEquals(1, seqService.queryAndIncrementSeq(task));
        assertEquals(2, seqService.queryAndIncrementSeq(task));
        assertEquals(1, seqService.queryAndIncrementSeq(otherTask));
        assertEquals(3, seqService.queryAndIncrementSeq(task));
    }

    @Test
    void anonEvaluatorLookupsSkipRemovedRowsAndTheUpdateIsWrittenBack() {
        long entryId = freshId();
        DynamicObject live = saveAnon("evaluatoranonentryid", entryId, "evaluatornumber", "001", "accountanon", "A1");
        DynamicObject removed = saveAnon("evaluatoranonentryid", entryId, "evaluatornumber", "002", "removemark", true);
        Object liveId = live.getPkValue();
        Object removedId = removed.getPkValue();

        assertEquals("001", anonService.queryOnById(liveId).getString("evaluatornumber"));
        // queryOnById returns null for a removed row, while queryAllById below still loads it.
        assertNull(anonService.queryOnById(removedId));
        // queryByPkIds drops the removed id, leaving the one live record.
        DynamicObject[] byPk = anonService.queryByPkIds(Arrays.asList(liveId, removedId));
        assertEquals(1, byPk.length);
        assertEquals("A1", byPk[0].getString("accountanon"));
        assertEquals("002", anonService.queryAllById(removedId).getString("evaluatornumber"));

        // Looking up by entry id returns both records, removed or not.
        DynamicObject[] all = anonService.queryAllAnonByIds(Collections.singletonList(entryId));
        assertEquals(2, all.length);
        for (DynamicObject anon : all) {
            anon.set("usingaccount", true);
        }
        anonService.updateAonQrStatus(all);
        DynamicObject updated = anonService.queryAllById(liveId);
        assertTrue(updated.getBoolean("usingaccount"));
        // The untouched account field survives the update, so only the field that was set changes.
        assertEquals("A1", updated.getString("accountanon"));
    }
}
