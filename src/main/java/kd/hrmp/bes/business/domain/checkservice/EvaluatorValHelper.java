/*
 * Checks the anonymous evaluator set-up of one content row of an evaluation task, for
 * EvalTaskAnonymousReviewerCheckHelper. Only rows whose specificevaluator is "10" are checked, with
 * the limits that account generation applies: each evaluation body needs a name, a weight from 1
 * to 100 and, without login, at least one participant; an evaluator count must not pass 500. The
 * methods only append localized messages and never throw. An empty body entry, a limit of 0 and
 * the generated accounts are left to the account checks that run after them.
 */
package kd.hrmp.bes.business.domain.checkservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;

/** 匿名评价者设置校验helper */
public class EvaluatorValHelper {

    private static final String HR_HRMP_BES = "hrmp-bes-business";

    /**
     * 评价者总数上限，与生成匿名账号时的上限一致
     */
    private static final int EVALUATOR_MAX = 500;

    private static final BigDecimal WEIGHT_MAX = new BigDecimal(100);

    /**
     * 评价主体分录校验：分评价主体时，每个评价主体需要名称、1到100之间的权重，免登录时还需要参与人数。
     *
     * @param contentEntryObj 测评内容分录行
     * @param messageList 提示语
     */
    public static void validOuterEntry(DynamicObject contentEntryObj, List<String> messageList) {
        if (!isMainBodySplit(contentEntryObj)) {
            return;
        }
        // No-login bodies set how many evaluators each takes; login rows are the generated
        // accounts, which carry their body's name and weight but no participant number.
        boolean noLogin = "20".equals(contentEntryObj.getString("anonmode"));
        List<String> fields = new ArrayList<>(2);
        boolean weightWrong = false;
        for (DynamicObject evalAnonObj : contentEntryObj.getDynamicObjectCollection("evaluatoranonsubentry")) {
            if (HRStringUtils.isEmpty(evalAnonObj.getString("evalbodynameanon"))) {
                addField(fields, ResManager.loadKDString("评价主体名称", "EvaluatorValHelper_1", HR_HRMP_BES, new Object[0]));
            }
            if (noLogin && evalAnonObj.getInt("participantnumber") < 1) {
                addField(fields, ResManager.loadKDString("参与人数", "EvaluatorValHelper_2", HR_HRMP_BES, new Object[0]));
            }
            BigDecimal weight = evalAnonObj.getBigDecimal("evalbodyweightanon");
            if (weight == null || weight.compareTo(BigDecimal.ONE) < 0 || weight.compareTo(WEIGHT_MAX) > 0) {
                weightWrong = true;
            }
        }
        if (!fields.isEmpty()) {
            messageList.add(String.format(ResManager.loadKDString("请按要求填写评价主体的%s。", "EvaluatorValHelper_0",
                    HR_HRMP_BES, new Object[0]), EvalTaskAnonymousReviewerCheckHelper.getSplicingResults(fields)));
        }
        if (weightWrong) {
            messageList.add(ResManager.loadKDString("评价主体的“权重”需要在1到100之间。", "EvaluatorValHelper_3",
                    HR_HRMP_BES, new Object[0]));
        }
    }

    /**
     * 评价者人数范围校验：不分评价主体时为评价者人数上限，免登录分评价主体时为各评价主体参与人数之和，均不能超过500。
     *
     * @param contentEntryObj 测评内容分录行
     * @param messageList 提示语
     */
    public static void validEvaluatorScope(DynamicObject contentEntryObj, List<String> messageList) {
        if (!"10".equals(contentEntryObj.getString("specificevaluator"))) {
            return;
        }
        String evalMainBody = contentEntryObj.getString("evalmainbody");
        if ("20".equals(evalMainBody)) {
            // 0 means not filled in, which the required-field check reports.
            int evaluatorNumMax = contentEntryObj.getInt("evaluatornummax");
            if (evaluatorNumMax < 0 || evaluatorNumMax > EVALUATOR_MAX) {
                messageList.add(ResManager.loadKDString("“评价者人数上限”需要在1到500之间。", "EvaluatorValHelper_4",
                        HR_HRMP_BES, new Object[0]));
            }
        } else if ("10".equals(evalMainBody) && "20".equals(contentEntryObj.getString("anonmode"))) {
            int participantTotal = 0;
            for (DynamicObject evalAnonObj : contentEntryObj.getDynamicObjectCollection("evaluatoranonsubentry")) {
                participantTotal += evalAnonObj.getInt("participantnumber");
            }
            if (participantTotal > EVALUATOR_MAX) {
                messageList.add(ResManager.loadKDString("各评价主体的“参与人数”之和需要在1到500之间。", "EvaluatorValHelper_5",
                        HR_HRMP_BES, new Object[0]));
            }
        }
    }

    private static boolean isMainBodySplit(DynamicObject contentEntryObj) {
        return "10".equals(contentEntryObj.getString("specificevaluator"))
                && "10".equals(contentEntryObj.getString("evalmainbody"));
    }

    private static void addField(List<String> fields, String field) {
        if (!fields.contains(field)) {
            fields.add(field);
        }
    }
}
