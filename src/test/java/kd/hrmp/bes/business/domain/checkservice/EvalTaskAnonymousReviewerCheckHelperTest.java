/*
 * Checks EvalTaskAnonymousReviewerCheckHelper.setAnonymousReviewerSaveCheck on tasks built in
 * memory. Each case wraps contents in a task with a realorcryptonym code and reads the pass flag,
 * the note type and the ordered messages. Helpers build contents with account and password
 * settings, generated account rows and evaluation-body rows under evaluatoranonsubentry. The cases
 * cover the evaluator limit, the account count, the account format and the body rules.
 */
package kd.hrmp.bes.business.domain.checkservice;

import static kd.hrmp.bes.business.domain.checkservice.CheckData.add;
import static kd.hrmp.bes.business.domain.checkservice.CheckData.dec;
import static kd.hrmp.bes.business.domain.checkservice.CheckData.obj;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.bes.common.dto.CheckValidateMsg;

class EvalTaskAnonymousReviewerCheckHelperTest {

    /**
     * The message expected whenever a generated account or password does not fit its generation
     * settings.
     */
    private static final String MISMATCH = "已生成的账号（临时密码）与“账号（临时密码）生成方式”不一致，请重新生成账号或调整“账号（临时密码）生成方式”。";

    /** A content with evaluators: accounts like ab123, passwords like xy#1234. */
    private static DynamicObject content(String evalMainBody, String anonMode, int evaluatorNumMax) {
        // Under displayversion "2", passwords are checked against letters, symbol and digit count.
        // The cases that set displayversion "1" check only wordlength (8 here).
        return obj("specificevaluator", "10", "evalmainbody", evalMainBody, "anonmode", anonMode,
                "evaluatornummax", evaluatorNumMax, "accountletter", "ab", "accountnumdigit", 3,
                "displayversion", "2", "pwdletter", "xy", "pwdspecialsymbol", "#", "pwdnumdigit", 4, "wordlength", 8);
    }

    private static DynamicObject account(String account, String password) {
        return obj("accountanon", account, "passwordanon", password);
    }

    private static DynamicObject body(String name, int weight, int participants) {
        return obj("evalbodynameanon", name, "evalbodyweightanon", dec(weight), "participantnumber", participants);
    }

    /**
     * Code "2" marks an anonymous task, which messages always uses; "1" is the real-name case.
     */
    private static CheckValidateMsg check(String realOrCryptonym, DynamicObject... contents) {
        DynamicObject task = add(obj("realorcryptonym", realOrCryptonym), "contententryentity", contents);
        return EvalTaskAnonymousReviewerCheckHelper.setAnonymousReviewerSaveCheck(task);
    }

    private static List<String> messages(DynamicObject... contents) {
        return check("2", contents).getMsgList();
    }

    @Test
    void realNameTaskPassesUntouched() {
        // The content has limit 0 and no accounts, yet the real-name task passes with no message,
        // so the anonymous checks are skipped.
        CheckValidateMsg msg = check("1", content("20", "10", 0));
        assertTrue(msg.getPass());
        assertTrue(msg.getMsgList().isEmpty());
    }

    @Test
    void evaluatorLimitAndAccountCount() {
        // Only the second content yields a message: its no-login, no-body mode needs a limit, and
        // 0 is not filled in. Missing required values give note type 0.
        CheckValidateMsg msg = check("2", obj("specificevaluator", "20"), content("20", "20", 0));
        assertFalse(msg.getPass());
        assertEquals(0, msg.getNoteType());
        assertEquals(Collections.singletonList("请按要求填写“评价者人数上限”。"), msg.getMsgList());

        // Two accounts against a limit of 3 give the count-mismatch message.
        assertEquals(Collections.singletonList("已生成的账号总数与评价者人数上限不一致，请重新生成账号或调整评价者人数上限。"),
                messages(add(content("20", "10", 3), "evaluatoranonsubentry", account("ab123", "xy#1234"), account("ab456", "xy#5678"))));
        // In account mode with no rows at all, the message asks for accounts to be generated.
        assertEquals(Collections.singletonList("请生成账号信息。"), messages(content("20", "10", 3)));
        // The limit must lie in 1..500, so 501 fails; the no-login mode needs no accounts, so no
        // other message appears.
        assertEquals(Collections.singletonList("“评价者人数上限”需要在1到500之间。"), messages(content("20", "20", 501)));
    }

    @Test
    void accountsAndPasswordsMustMatchTheirSettings() {
        // "ab123" has three digits and "xy#1234" has the letters, "#" and four digits, so the
        // content passes.
        assertTrue(check("2", add(content("20", "10", 1), "evaluatoranonsubentry", account("ab123", "xy#1234"))).getPass());
        // Four digits after "ab" break the three-digit rule.
        assertEquals(Collections.singletonList(MISMATCH),
                messages(add(content("20", "10", 1), "evaluatoranonsubentry", account("ab1234", "xy#1234"))));
        assertEquals(Collections.singletonList(MISMATCH),
                messages(add(content("20", "10", 1), "evaluatoranonsubentry", account("ab123", "xy1234"))));

        // "K7#p2x!Q" has 8 characters, so under displayversion "1" it passes while wordlength is
        // 8.
        DynamicObject byLength = add(content("20", "10", 1), "evaluatoranonsubentry", account("ab123", "K7#p2x!Q"));
        byLength.set("displayversion", "1");
        assertTrue(check("2", byLength).getPass());
        // Raising wordlength to 10 makes the same 8-character password a mismatch.
        byLength.set("wordlength", 10);
        assertEquals(Collections.singletonList(MISMATCH), messages(byLength));
    }

    @Test
    void evaluationBodiesWithinTheGenerationLimits() {
        // Per-body mode without login: weights 60 + 40 and participants 3 + 1 stay within the
        // limits.
        assertTrue(check("2", add(content("10", "20", 0), "evaluatoranonsubentry", body("同事", 60, 3), body("上级", 40, 1))).getPass());

        DynamicObject noWeight = obj("evalbodynameanon", "上级", "participantnumber", 1);
        // The first body has an empty name, 0 participants and weight 101; the second has no
        // weight. The result is one missing-field message and one weight-range message, in that
        // order, with note type 1.
        CheckValidateMsg msg = check("2", add(content("10", "20", 0), "evaluatoranonsubentry", body("", 101, 0), noWeight));
        assertEquals(1, msg.getNoteType());
        assertEquals(Arrays.asList("请按要求填写评价主体的“评价主体名称”、“参与人数”。", "评价主体的“权重”需要在1到100之间。"), msg.getMsgList());

        // The participant counts add up to 300 + 201 = 501, above the 500 limit.
        assertEquals(Collections.singletonList("各评价主体的“参与人数”之和需要在1到500之间。"),
                messages(add(content("10", "20", 0), "evaluatoranonsubentry", body("同事", 60, 300), body("上级", 40, 201))));
        // Login rows are accounts carrying their body: no participant number; an empty entry is the account check's.
        DynamicObject loginAccount = account("ab123", "xy#1234");
        // This row is an account that also carries a body name and weight but no participant
        // number, and it passes under anonmode "10".
        loginAccount.set("evalbodynameanon", "同事");
        loginAccount.set("evalbodyweightanon", dec(100));
        assertTrue(check("2", add(content("10", "10", 0), "evaluatoranonsubentry", loginAccount)).getPass());
        // An anonymous per-body content with no rows at all gets the message asking for bodies to
        // be set.
        assertEquals(Collections.singletonList("请设置评价主体。"), messages(content("10", "20", 0)));
    }
}
