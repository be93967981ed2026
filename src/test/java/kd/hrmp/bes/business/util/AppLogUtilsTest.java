/*
 * Tests AppLogUtils.recordNew against the in-memory log service that ServiceFactory gives. Each
 * test tags its calls with a random UUID keyword and filters the shared log list by it, so records
 * from other tests do not interfere. The tests check that the fields are copied, that the
 * description is formatted from the MultiLangEnumBridge with the trailing arguments, and that an
 * enum operation name is resolved to its text. They also check that an empty status is stored as
 * null, and that a blank app id or entity is refused with IllegalStateException before anything is
 * logged.
 */
package kd.hrmp.bes.business.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.InMemoryLogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.service.ServiceFactory;

class AppLogUtilsTest {

    /**
     * The "%s" receives the trailing argument, so "T-01" gives "任务T-01已发布".
     */
    private static final MultiLangEnumBridge DESC = new MultiLangEnumBridge("任务%s已发布", "k_desc", "hrmp-bes-business");

    /**
     * The cast works only while ServiceFactory returns the InMemoryLogService; with any other
     * ILogService it fails with ClassCastException.
     */
    private static List<OpLogAppInfo> logsWithKeyWord(String keyWord) {
        return ((InMemoryLogService) ServiceFactory.getService(ILogService.class)).getLogs().stream()
            .filter(log -> keyWord.equals(log.getKeyWord())).collect(Collectors.toList());
    }

    @Test
    void recordNewWithTextNameWritesOneRecord() {
        String keyWord = UUID.randomUUID().toString();
        // In order, the arguments are app id, entity, operation key, operation name, status,
        // keyword, description and its format arguments.
        AppLogUtils.recordNew("bes", "bes_evaltask", "publish", "发布", "1", keyWord, DESC, "T-01");

        List<OpLogAppInfo> logs = logsWithKeyWord(keyWord);
        assertEquals(1, logs.size());
        OpLogAppInfo log = logs.get(0);
        assertEquals("bes", log.getBizAppID());
        assertEquals("bes_evaltask", log.getBizObjID());
        assertEquals("publish", log.getOpKey());
        assertEquals("发布", log.getOpName());
        assertEquals("1", log.getStatus());
        assertEquals("任务T-01已发布", log.getOpDescription());
    }

    @Test
    void recordNewWithEnumNameLeavesEmptyStatusUnset() {
        String keyWord = UUID.randomUUID().toString();
        AppLogUtils.recordNew("bes", "bes_evaltask", "stop",
            new MultiLangEnumBridge("终止", "k_stop", "hrmp-bes-business"), "", keyWord, DESC, "T-02");

        List<OpLogAppInfo> logs = logsWithKeyWord(keyWord);
        assertEquals(1, logs.size());
        assertEquals("stop", logs.get(0).getOpKey());
        assertEquals("终止", logs.get(0).getOpName());
        // The status "" passed above is expected to be left unset, so it reads back as null.
        assertNull(logs.get(0).getStatus());
        assertEquals("任务T-02已发布", logs.get(0).getOpDescription());
    }

    @Test
    void blankAppIdOrEntityIsRefusedAndNothingLogged() {
        String keyWord = UUID.randomUUID().toString();
        // A string made only of whitespace counts as blank, just as null and "" do below.
        assertThrows(IllegalStateException.class,
            () -> AppLogUtils.recordNew(" ", "bes_evaltask", "publish", "发布", "1", keyWord, DESC));
        assertThrows(IllegalStateException.class, () -> AppLogUtils.recordNew(null, "bes_evaltask", "stop",
            new MultiLangEnumBridge("终止", "k_stop", "hrmp-bes-business"), "1", keyWord, DESC));
        assertThrows(IllegalStateException.class,
            () -> AppLogUtils.recordNew("bes", "", "publish", "发布", "1", keyWord, DESC));
        // All three calls share one keyword, so an empty result shows that each refusal came
        // before any write.
        assertTrue(logsWithKeyWord(keyWord).isEmpty());
    }
}
