/*
 * Validates an evaluation task on save when realorcryptonym is "2", checking the
 * anonymous-reviewer settings of each row in contententryentity. Each row goes through a chain of
 * checks: the required field, then EvaluatorValHelper's outer-entry and evaluator-scope checks,
 * then the generated anonymous accounts. All rows share one message list, and the loop stops at
 * the first row that adds a message. Messages go into the returned CheckValidateMsg with pass set
 * to false. The account check compares the number of generated accounts with evaluatornummax, and
 * matches the first account and password against patterns built from the row's settings.
 */
package kd.hrmp.bes.business.domain.checkservice;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.dto.CheckValidateMsg;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class EvalTaskAnonymousReviewerCheckHelper {
    private static final Log LOG = LogFactory.getLog(EvalTaskAnonymousReviewerCheckHelper.class);

    /**
     * 校验保存
     * realorcryptonym 为 2（匿名）时才校验。
     * @param entity 保存的实体
     * @return CheckValidateMsg
     */
    public static CheckValidateMsg setAnonymousReviewerSaveCheck(DynamicObject entity) {
        CheckValidateMsg msg = new CheckValidateMsg();
        String realAnonymous = entity.getString("realorcryptonym");
        if (!"2".equals(realAnonymous)) {
            return msg;
        }
        // Any exception from the row checks is logged and turns into a failed msg with no
        // messages. One example is a regex built from row settings that does not compile.
        try {
            checkEvalTaskContentAnonymousReviewer(entity, msg);
            return msg;
        } catch (Exception exception) {
            LOG.error("scoreIndicatorSetSaveCheck error: ", exception);
            msg.setPass(Boolean.FALSE);
            return msg;
        }
    }

    private static void checkEvalTaskContentAnonymousReviewer(DynamicObject entity, CheckValidateMsg msg) {
        // Checks run only while msg still reports pass, so a msg that has already failed is
        // returned untouched.
        if (!msg.getPass()) {
            return;
        }
        DynamicObjectCollection contentEntity = entity.getDynamicObjectCollection("contententryentity");
        // The list is shared by every row. A row that adds messages makes checkAnonymousReviewer
        // return false and ends the loop, so only the first failing row's messages are reported.
        List<String> messageList = new ArrayList<>(10);
        if (contentEntity != null && contentEntity.size() > 0) {
            for (DynamicObject contentEntryObj : contentEntity) {
                boolean validateSuc = checkAnonymousReviewer(contentEntryObj,messageList);
                if (!validateSuc){
                    break;
                }
            }
        }

        if (messageList.size() > 0) {
            msg.setPass(Boolean.FALSE);
            msg.getMsgList().addAll(messageList);
            // Note type is 1 when there are several messages and 0 for a single one.
            msg.setNoteType(messageList.size()>1?1:0);
        }
    }

    /**
     * Each step runs only while the shared list is still empty, so at most the first failing step
     * of the chain contributes messages. The row passes when the list is still empty at the end.
     */
    private static boolean checkAnonymousReviewer(DynamicObject contentEntryObj,List<String> messageList) {
        validateFieldMustInput(contentEntryObj, messageList);
        if (messageList.size() == 0) {
            EvaluatorValHelper.validOuterEntry(contentEntryObj, messageList);
        }
        if (messageList.size() == 0) {
            EvaluatorValHelper.validEvaluatorScope(contentEntryObj, messageList);
        }
        if (messageList.size() == 0) {
            validateAccountInformation(contentEntryObj, messageList);
        }
        return messageList.size() == 0;

    }

    /**
     * 匿名评价者信息
     *
     * @param contentEntryObj
     * @param messageList
     */
    private static void validateAccountInformation(DynamicObject contentEntryObj, List<String> messageList) {
        String specificEvaluator = contentEntryObj.getString("specificevaluator");
        /** 评价主体字段值 */
        String evalMainBody = contentEntryObj.getString("evalmainbody");
        /** 账号（临时密码）生成方式字段值 */
        String anonMode = contentEntryObj.getString("anonmode");
        DynamicObjectCollection evalAnonColl;
        // Only rows whose specificevaluator is "10" are checked; other rows add nothing here.
        if ("10".equals(specificEvaluator)) {
            // 1.匿名评价者信息
            evalAnonColl = contentEntryObj.getDynamicObjectCollection("evaluatoranonsubentry");
            // 1.1生成方式=20 & 评价主体=10 & 无匿名账号 --> 评价主体失败提示语
            if ("20".equals(anonMode) && "10".equals(evalMainBody)) {
                if (CollectionUtils.isEmpty(evalAnonColl)) {
                    addEvalMainBodyMsg(messageList);
                }
            }
            // 1.2生成方式=10 & 评价主体=20
            if ("10".equals(anonMode) && "20".equals(evalMainBody)) {
                if (CollectionUtils.isEmpty(evalAnonColl)) {
                    // 2.账号信息提示语
                    addAccountInfo(messageList);
                } else {
                    // 3.账号数量 判断是否和 评价者人数上限 一致
                    int evaluatorNumMax = contentEntryObj.getInt("evaluatornummax");
                    // The generated account count must equal the evaluator limit. For example,
                    // evaluatornummax 5 with 4 generated accounts adds the mismatch message.
                    if (evaluatorNumMax != evalAnonColl.size()) {
                        messageList.add(ResManager.loadKDString("已生成的账号总数与评价者人数上限不一致，请重新生成账号或调整评价者人数上限。", "EvalTaskAnonymousReviewerCheckHelper_3",
                                "hrmp-bes-business", new Object[0]));
                    }
                }
            }
            // With anonMode "10" and evalMainBody "10", missing accounts are reported as a missing
            // evaluation subject, not as missing account information.
            if ("10".equals(anonMode) && "10".equals(evalMainBody)) {
                if (CollectionUtils.isEmpty(evalAnonColl)) {
                    addEvalMainBodyMsg(messageList);
                }
            }

            // 4.账号和密码的生成方式校验【账号（临时密码）生成方式】
            accountPasswordValidate(contentEntryObj, messageList, anonMode, evalAnonColl);
        }
    }

    /**
     * 4.账号和密码的生成方式校验
     *
     * @param contentEntryObj
     * @param messageList
     * @param anonMode
     * @param evalAnonColl
     */
    private static void accountPasswordValidate(DynamicObject contentEntryObj, List<String> messageList, String anonMode, DynamicObjectCollection evalAnonColl) {
        // The pattern check runs only when none of the earlier checks on this row produced a
        // message, so count problems are reported first.
        if (messageList.size() != 0) {
            return;
        }
        // 4.1生成方式=10 & 已有匿名账号 --> 按生成方式的规则匹配判断，规则不匹配则提示
        if ("10".equals(anonMode) && CollectionUtils.isNotEmpty(evalAnonColl)) {
            // Only the first generated account is examined. Both validators run before their
            // results are combined.
            boolean accountMatch = validateAccount(contentEntryObj, evalAnonColl);
            boolean pwdMatch = validatePwd(contentEntryObj, evalAnonColl);
            if (!(accountMatch && pwdMatch)) {
                messageList.add(ResManager.loadKDString("已生成的账号（临时密码）与“账号（临时密码）生成方式”不一致，请重新生成账号或调整“账号（临时密码）生成方式”。",
                        "EvalTaskAnonymousReviewerCheckHelper_6", "hrmp-bes-business", new Object[0]));
            }
        }
    }

    /**
     * 4.1.1账号验证
     * aabb01
     *
     * @param contentEntryObj
     * @param evalAnonColl
     * @return
     */
    private static boolean validateAccount(DynamicObject contentEntryObj, DynamicObjectCollection evalAnonColl) {
        String accountAnon = evalAnonColl.get(0).getString("accountanon");
        String accountLetter = contentEntryObj.getString("accountletter");
        int accountNumDigit = contentEntryObj.getInt("accountnumdigit");
        // The letters are inserted into the regex as they are, followed by exactly accountNumDigit
        // digits. For example, "ab" with 3 gives ab\d{3}, which matches "ab123" but not "ab12" or
        // "abc123".
        String regex = accountLetter + "\\d{" + accountNumDigit + "}";
        return isMatch(accountAnon, regex);
    }

    /**
     * 4.1.2密码验证
     *
     * @param contentEntryObj
     * @param evalAnonColl
     * @return
     */
    private static boolean validatePwd(DynamicObject contentEntryObj, DynamicObjectCollection evalAnonColl) {
        String passwordAnon = evalAnonColl.get(0).getString("passwordanon");
        String version = contentEntryObj.getString("displayversion");
        /** 密码展示版本为 1 时只校验密码长度 */
        if (HRStringUtils.equals("1", version)) {
            // Under display version "1", only the password length is compared with wordlength; its
            // characters are not checked.
            return pwdIsMatch(passwordAnon, contentEntryObj);
        } else {
            String pwdLetter = contentEntryObj.getString("pwdletter");
            String pwdSpecialSymbol = contentEntryObj.getString("pwdspecialsymbol");
            if (StringUtils.isNotBlank(pwdSpecialSymbol)) {
                // The prefixed backslash makes a single symbol character match literally. For
                // example, "@" becomes \@.
                pwdSpecialSymbol = "\\" + pwdSpecialSymbol;
            }
            int pwdNumDigit = contentEntryObj.getInt("pwdnumdigit");
            // Letters, symbol and digits must appear in this fixed order. For example, "ab", "@"
            // and 4 give ab\@\d{4}, which matches "ab@1234".
            String regex = pwdLetter + pwdSpecialSymbol + "\\d{" + pwdNumDigit + "}";

            return isMatch(passwordAnon, regex);
        }
    }

    private static boolean pwdIsMatch(String passwordAnon, DynamicObject contentEntryObj) {
        int length = contentEntryObj.getInt("wordlength");
        return length == passwordAnon.length();
    }

    /**
     * matches() requires the whole value to fit the pattern, not just a substring. The pattern is
     * compiled again on every call.
     */
    private static boolean isMatch(String matchVal, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(matchVal);
        return matcher.matches();
    }

    /**
     * 评价主体提示语
     *
     * @param messageList
     */
    private static void addEvalMainBodyMsg(List<String> messageList) {
        messageList.add(ResManager.loadKDString("请设置评价主体。",
                "EvalTaskAnonymousReviewerCheckHelper_1", "hrmp-bes-business", new Object[0]));
    }

    /**
     * 账号信息提示语
     *
     * @param messageList
     */
    private static void addAccountInfo(List<String> messageList) {
        messageList.add(ResManager.loadKDString("请生成账号信息。",
                "EvalTaskAnonymousReviewerCheckHelper_2", "hrmp-bes-business", new Object[0]));
    }

    /**
     * 必录字段校验
     *
     * @param contentEntryObj
     * @param messageList
     */
    private static void validateFieldMustInput(DynamicObject contentEntryObj, List<String> messageList) {
        /** 比对必录字段 */
        List<String> fields = Lists.newArrayList();
        String specificEval = contentEntryObj.getString("specificevaluator");
        String evalMainBody = contentEntryObj.getString("evalmainbody");
        /** 评价者设置方式为 10 且评价主体为 20 时的必录字段 */
        if ("10".equals(specificEval)
                && "20".equals(evalMainBody)) {
            /** 评价者人数上限 */
            int evaluatorNumMax = contentEntryObj.getInt("evaluatornummax");
            // A limit of 0 is treated as not filled in.
            if (evaluatorNumMax == 0) {
                fields.add(ResManager.loadKDString("评价者人数上限", "EvalTaskAnonymousReviewerCheckHelper_5",
                        "hrmp-bes-business", new Object[0]));
            }
        }
        if (CollectionUtils.isNotEmpty(fields)) {
            //拼接提示语
            String res = getSplicingResults(fields);
            // All missing field labels are joined into one message, so this method adds at most
            // one entry.
            messageList.add(String.format(ResManager.loadKDString("请按要求填写%s。",
                    "EvalTaskAnonymousReviewerCheckHelper_0", "hrmp-bes-business", new Object[0]), res));
        }
    }

    /**
     * Each item is wrapped in Chinese quotation marks and the items are joined with "、". For
     * example, [A, B] becomes “A”、“B”.
     */
    public static String getSplicingResults(List<String> strList) {
        return strList.stream()
                .map(str -> "“" + str + "”")
                .collect(Collectors.joining("、"));
    }
}
