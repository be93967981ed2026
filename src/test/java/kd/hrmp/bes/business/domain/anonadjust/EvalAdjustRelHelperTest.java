/*
 * Checks that EvalAdjustRelHelper.getEvaluatorTypeEnum picks one of the four anonymous evaluator
 * kinds from a content's anonmode and evalmainbody codes. Each case builds a content holding only
 * those two fields and compares the returned enum constant.
 */
package kd.hrmp.bes.business.domain.anonadjust;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.bes.common.enums.EvaluatorTypeEnum;

class EvalAdjustRelHelperTest {

    /**
     * realorcryptonym and specificevaluator are left unset, so only the two codes passed in can
     * drive the choice.
     */
    private static EvaluatorTypeEnum typeOf(String anonMode, String evalMainBody) {
        DynamicObject content = new DynamicObject();
        content.set("anonmode", anonMode);
        content.set("evalmainbody", evalMainBody);
        return EvalAdjustRelHelper.getEvaluatorTypeEnum(content);
    }

    @Test
    void anonModeAndMainBodyGiveTheFourAnonymousEvaluatorTypes() {
        // anonmode "10" gives the account kinds and "20" the two kinds without an account.
        // evalmainbody "10" gives the per-main-body kind and "20" the kind without main bodies.
        assertEquals(EvaluatorTypeEnum.ANON_ACCOUNT_MAIN_BODY, typeOf("10", "10"));
        assertEquals(EvaluatorTypeEnum.ANON_ACCOUNT_NO_MAIN_BODY, typeOf("10", "20"));
        assertEquals(EvaluatorTypeEnum.ANON_MAIN_BODY, typeOf("20", "10"));
        assertEquals(EvaluatorTypeEnum.ANON_NO_MAIN_BODY, typeOf("20", "20"));
    }
}
