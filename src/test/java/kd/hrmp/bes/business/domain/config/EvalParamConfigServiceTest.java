/*
 * Tests anonymous account generation from a settings map, and the lookup of the stored parameter
 * configuration. settings builds a valid baseline that each case alters by key.
 * generateAnonAccount returns a map with success, message and accountInfo, and accounts asserts
 * success before returning the generated list. Valid settings give accounts and passwords of the
 * requested shape, main bodies are expanded into participants in list order, and each invalid
 * setting yields failure with a fixed message and no account list.
 */
package kd.hrmp.bes.business.domain.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class EvalParamConfigServiceTest {

    /**
     * Arguments alternate key then value; an odd count reads past the end and throws.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** No main bodies, 3 accounts "AB" + 4 digits, passwords "x#" + 3 digits. */
    private static Map<String, Object> settings(Object... changes) {
        // With displayversion 2 the password follows pwdletter, pwdspecialsymbol and pwdnumdigit,
        // while displayversion 1 switches to a length given by wordlength, as the second test
        // shows.
        Map<String, Object> settings = map("evalmainbody", "20", "accountsize", 3, "accountletter", "AB",
            "accountnumdigit", 4, "displayversion", "2", "pwdletter", "x", "pwdspecialsymbol", "#", "pwdnumdigit", 3);
        // Later pairs override the baseline, so one case can break exactly one rule.
        settings.putAll(map(changes));
        return settings;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> accounts(Map<String, Object> result) {
        // The message is passed as the failure text, so a rejected baseline shows why it failed.
        assertEquals(true, result.get("success"), String.valueOf(result.get("message")));
        assertNull(result.get("message"));
        return (List<Map<String, Object>>) result.get("accountInfo");
    }

    @Test
    void accountsWithoutMainBodiesFollowTheLetterSymbolAndDigitRules() {
        List<Map<String, Object>> accounts = accounts(EvalParamConfigService.generateAnonAccount(settings()));

        assertEquals(3, accounts.size());
        // A distinct count equal to the list size shows that the three accounts do not repeat.
        assertEquals(3, accounts.stream().map(a -> a.get("account")).distinct().count());
        for (Map<String, Object> account : accounts) {
            // Each account is the prefix letters followed by exactly accountnumdigit digits; each
            // password is the letter, the symbol, then pwdnumdigit digits.
            assertTrue(((String) account.get("account")).matches("AB\\d{4}"), account.toString());
            assertTrue(((String) account.get("accountPwd")).matches("x#\\d{3}"), account.toString());
            assertFalse(account.containsKey("evalSubName"));
        }
    }

    @Test
    void accountsWithMainBodiesAreHandedOutBodyByBody() {
        List<Map<String, Object>> bodies = Arrays.asList(
            map("evalbodyname", "Peers", "evalbodyweight", 30, "participantnumber", 2),
            map("evalbodyname", "Leaders", "evalbodyweight", 70, "participantnumber", 3));
        // Participants 2 and 3 give five accounts, handed out in body order, each with its body's
        // name and weight.
        List<Map<String, Object>> accounts = accounts(EvalParamConfigService.generateAnonAccount(
            settings("evalmainbody", "10", "evalbodyinfo", bodies, "displayversion", "1", "wordlength", 10)));

        assertEquals(Arrays.asList("Peers", "Peers", "Leaders", "Leaders", "Leaders"),
            accounts.stream().map(a -> a.get("evalSubName")).collect(Collectors.toList()));
        // The fifth account belongs to the second body, so it carries weight 70.
        assertEquals(70, accounts.get(4).get("evalSubWeight"));
        assertEquals(5, accounts.stream().map(a -> a.get("account")).distinct().count());
        assertTrue(accounts.stream().allMatch(a -> ((String) a.get("accountPwd")).length() == 10));
    }

    @Test
    void badSettingsGiveFailureAndTheirMessage() {
        Map<String, Object> badBody = map("evalbodyname", "Peers", "evalbodyweight", 0, "participantnumber", 2);
        // Each case pairs the exact expected message with settings that break one rule: zero
        // accounts, an unknown main body code, a body weighted 0, a digit among the letters, or a
        // count or length outside 3 to 8 or 8 to 20.
        Object[][] cases = {
            {"accountsize is wrong", settings("accountsize", 0)},
            {"mainBody is wrong", settings("evalmainbody", "30")},
            {"evalbodyinfo is wrong", settings("evalmainbody", "10", "evalbodyinfo", Arrays.asList(badBody))},
            {"accountLetter is wrong", settings("accountletter", "A1")},
            {"accountNumDigit must in [3,8]", settings("accountnumdigit", 9)},
            {"wordlength must in [8,20]", settings("displayversion", "1", "wordlength", 7)},
            {"pwdSpecialSymbol is wrong", settings("pwdspecialsymbol", "a")},
            {"pwdNumDigit must in [3,8]", settings("pwdnumdigit", 2)},
        };
        for (Object[] badCase : cases) {
            @SuppressWarnings("unchecked")
            Map<String, Object> result = EvalParamConfigService.generateAnonAccount((Map<String, Object>) badCase[1]);
            assertEquals(false, result.get("success"), (String) badCase[0]);
            assertEquals(badCase[0], result.get("message"));
            assertNull(result.get("accountInfo"));
        }
    }

    @Test
    void configDynIsTheStoredParameterRecord() {
        HRBaseServiceHelper store = new HRBaseServiceHelper("bes_parameterconfig");
        // Another record is saved first, so the test shows that getConfigDyn returns the record
        // with id 1010 and its maxaccount 500.
        DynamicObject other = store.generateEmptyDynamicObject();
        other.set("maxaccount", "9");
        store.save(other);
        DynamicObject config = store.generateEmptyDynamicObject();
        config.set("id", 1010L);
        config.set("maxaccount", "500");
        store.save(config);

        DynamicObject loaded = EvalParamConfigService.getConfigDyn();
        assertEquals(1010L, loaded.getLong("id"));
        assertEquals("500", loaded.getString("maxaccount"));
    }
}
