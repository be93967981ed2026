/*
 * Tests the generators for anonymous evaluator accounts and passwords. Some build a prefix, an
 * optional separator and a fixed number of digits. Others build mixed passwords that must include
 * existing ones. Two character checks are tested as well.
 */
package kd.hrmp.bes.business.domain.setanonevaluator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class SetAnonEvaluatorHelperTest {

    @Test
    void accountsAndPrefixedPasswordsAreDistinctAndFollowTheirPattern() {
        // One digit and a count of 10 exhaust every code, so the list must hold exactly "0" to
        // "9". A null prefix adds nothing.
        List<String> digitsOnly = SetAnonEvaluatorHelper.getAccountList(null, 1, 10);
        assertEquals(new HashSet<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")), new HashSet<>(digitsOnly));
        List<String> accounts = SetAnonEvaluatorHelper.getAccountList("Ab", 3, 20);
        assertEquals(20, new HashSet<>(accounts).size());
        assertTrue(accounts.stream().allMatch(account -> account.matches("Ab\\d{3}")), accounts.toString());

        // A password is the prefix, then the separator, then the digits. With empty strings for
        // both, only the digits remain.
        List<String> passwords = SetAnonEvaluatorHelper.getPeerCodeList("ab", "#", 1, 10);
        assertEquals(10, new HashSet<>(passwords).size());
        assertTrue(passwords.stream().allMatch(pwd -> pwd.matches("ab#\\d")), passwords.toString());
        assertTrue(SetAnonEvaluatorHelper.getPeerCodeList("", "", 3, 5).stream().allMatch(pwd -> pwd.matches("\\d{3}")));
    }

    @Test
    void mixedPasswordsHaveTheLengthAndThreeCharacterClasses() {
        // The existing passwords come first and in their given order. The 30 new ones bring the
        // distinct total to 32.
        LinkedHashSet<String> existing = new LinkedHashSet<>(Arrays.asList("Existing1#", "Existing2#"));
        List<String> passwords = SetAnonEvaluatorHelper.getPeerCodeList(12, 30, existing);

        assertEquals(Arrays.asList("Existing1#", "Existing2#"), passwords.subList(0, 2));
        assertEquals(32, new HashSet<>(passwords).size());
        // Every mixed password has exactly the requested length, uses only letters, digits and the
        // listed symbols, and covers at least three of the four character classes.
        for (String pwd : SetAnonEvaluatorHelper.getPeerCodeList(8, 30)) {
            assertTrue(pwd.matches("[A-Za-z0-9~!@#$%^&*\\-+=?]{8}"), pwd);
            int classes = (pwd.matches(".*[A-Z].*") ? 1 : 0) + (pwd.matches(".*[a-z].*") ? 1 : 0)
                + (pwd.matches(".*\\d.*") ? 1 : 0) + (pwd.matches(".*[~!@#$%^&*\\-+=?].*") ? 1 : 0);
            assertTrue(classes >= 3, pwd);
        }
    }

    @Test
    void letterAndSymbolChecks() {
        // null and "" count as matching. A digit fails, and so does the five-letter "abcde", even
        // though the four-letter "aBcD" passes.
        assertTrue(SetAnonEvaluatorHelper.isMatchLetter(null));
        assertTrue(SetAnonEvaluatorHelper.isMatchLetter(""));
        assertTrue(SetAnonEvaluatorHelper.isMatchLetter("aBcD"));
        assertFalse(SetAnonEvaluatorHelper.isMatchLetter("abcde"));
        assertFalse(SetAnonEvaluatorHelper.isMatchLetter("ab1"));
        // "" and a single "?" pass. The repeated "##" fails, and so does "_", which is outside the
        // allowed symbols.
        assertTrue(SetAnonEvaluatorHelper.isSpecialSymbol(""));
        assertTrue(SetAnonEvaluatorHelper.isSpecialSymbol("?"));
        assertFalse(SetAnonEvaluatorHelper.isSpecialSymbol("##"));
        assertFalse(SetAnonEvaluatorHelper.isSpecialSymbol("_"));
    }
}
