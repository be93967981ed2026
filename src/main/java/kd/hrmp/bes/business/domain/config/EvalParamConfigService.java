/*
 * Builds anonymous evaluator accounts and passwords from a settings map, and loads one fixed
 * parameter configuration record. generateAnonAccount checks the map and works out how many
 * accounts are needed. It then calls getBodyInfoSize and getAccountAndPwd, and pairs the returned
 * lists into per-account entries. Every outcome writes the same three keys (success, message,
 * accountInfo) into the result map, so callers get a status map rather than an exception for bad
 * settings. getAccountAndPwd reports failure by filling that map and returning null, and the
 * caller must then return the map unchanged.
 */
package kd.hrmp.bes.business.domain.config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.business.domain.setanonevaluator.SetAnonEvaluatorHelper;

/**
 * 评估任务（子）参数配置服务
 */
public class EvalParamConfigService {

    /**
     * Shared helper bound to the bes_parameterconfig entity; only getConfigDyn uses it.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("bes_parameterconfig");

    /**
     * getConfigDyn always loads the record with this id, so a single configuration row is read.
     */
    private static final Long CONFIG_ID = 1010L;
    private static final String SUCCESS = "success";
    private static final String MESSAGE = "message";
    private static final String ACCOUNT_INFO = "accountInfo";
    private static final String EVAL_BODY_INFO = "evalbodyinfo";
    private static final String ACCOUNT_SIZE = "accountsize";
    private static final String ACCOUNT = "account";
    /**
     * Key for each generated password, used both in the intermediate list map and in every account
     * entry.
     */
    private static final String ACCOUNT_PWD = "accountPwd";
    private static final String EVAL_BODY_NAME = "evalbodyname";
    private static final String EVAL_BODY_WEIGHT = "evalbodyweight";
    /**
     * Output keys for the body name and weight copied into each account entry; the input bodies
     * use the lowercase EVAL_BODY_* keys instead.
     */
    private static final String EVAL_SUB_NAME = "evalSubName";
    private static final String EVAL_SUB_WEIGHT = "evalSubWeight";

    /**
     * 查询评估配置动态对象
     */
    public static DynamicObject getConfigDyn() {
        return SERVICE_HELPER.loadDynamicObject(new QFilter("id", QCP.equals, CONFIG_ID));
    }

    /**
     * 根据匿名人员设置生成对应匿名账号相关信息
     */
    public static Map<String, Object> generateAnonAccount(Map<String, Object> anonInfoMap) {
        // Capacity 3 matches the three keys that every return path writes.
        Map<String, Object> accountMap = new HashMap<>(3);
        // A null or empty map fails before any field is read.
        if (anonInfoMap == null || anonInfoMap.size() == 0) {
            accountMap.put(SUCCESS, false);
            accountMap.put(MESSAGE, "anonInfoMap is null");
            accountMap.put(ACCOUNT_INFO, null);
            return accountMap;
        }

        String mainBody = (String) anonInfoMap.get("evalmainbody");
        // With "10", the account count comes from the per-body participant numbers in
        // evalbodyinfo. With "20", a flat accountsize is used, and any other value fails.
        if (HRStringUtils.equals("10", mainBody)) {
            List<Map<String, Object>> bodyInfo = (List<Map<String, Object>>) anonInfoMap.get(EVAL_BODY_INFO);
            if (bodyInfo == null || bodyInfo.size() == 0){
                accountMap.put(SUCCESS, false);
                accountMap.put(MESSAGE, "evalbodyinfo is wrong");
                accountMap.put(ACCOUNT_INFO, null);
                return accountMap;
            }
            // Zero means getBodyInfoSize rejected some body. The total is also capped at 500
            // accounts, the same cap as the "20" branch.
            int size = getBodyInfoSize(bodyInfo);
            if (size == 0 || size > 500) {
                accountMap.put(SUCCESS, false);
                accountMap.put(MESSAGE, "evalbodyinfo is wrong");
                accountMap.put(ACCOUNT_INFO, null);
                return accountMap;
            }
            // On failure accountMap already holds the failure message, so it is returned as is.
            Map<String, List<String>> accountAndPwdMap = getAccountAndPwd(anonInfoMap, accountMap, size);
            if (accountAndPwdMap == null) {
                return accountMap;
            }
            List<Map<String, Object>> accountInfoList = new ArrayList<>(size);
            List<String> accountList = accountAndPwdMap.get(ACCOUNT);
            List<String> pwdList = accountAndPwdMap.get(ACCOUNT_PWD);
            // accountIndex runs across all bodies, so accounts are handed out consecutively. For
            // example, bodies with participantnumber 2 and 3 receive accounts 0–1 and 2–4, and
            // each entry carries its own body's name and weight.
            int accountIndex = 0;
            for (Map<String, Object> body : bodyInfo) {
                int number = (Integer) body.get("participantnumber");
                for (int index = 0; index < number; index++) {
                    // size was summed from these same participantnumber values, so this guard
                    // fires only if the two passes disagree. It stops reads past the end of the
                    // generated lists.
                    if (accountIndex >= size){
                        accountMap.put(SUCCESS, false);
                        accountMap.put(MESSAGE, "account size is wrong");
                        accountMap.put(ACCOUNT_INFO, null);
                        return accountMap;
                    }
                    Map<String, Object> map = new HashMap<>(2);
                    map.put(ACCOUNT, accountList.get(accountIndex));
                    map.put(ACCOUNT_PWD, pwdList.get(accountIndex));
                    map.put(EVAL_SUB_NAME, body.get(EVAL_BODY_NAME));
                    map.put(EVAL_SUB_WEIGHT, body.get(EVAL_BODY_WEIGHT));
                    accountInfoList.add(map);
                    accountIndex++;
                }
            }
            accountMap.put(SUCCESS, true);
            accountMap.put(MESSAGE, null);
            accountMap.put(ACCOUNT_INFO, accountInfoList);
        } else if (HRStringUtils.equals("20", mainBody)) {
            // accountsize must lie in [1,500]; the generated entries carry no body name or weight.
            int size = (Integer) anonInfoMap.get(ACCOUNT_SIZE);
            if (size < 1 || size > 500) {
                accountMap.put(SUCCESS, false);
                accountMap.put(MESSAGE, "accountsize is wrong");
                accountMap.put(ACCOUNT_INFO, null);
                return accountMap;
            }
            Map<String, List<String>> accountAndPwdMap = getAccountAndPwd(anonInfoMap, accountMap, size);
            if (accountAndPwdMap == null) {
                return accountMap;
            }
            List<Map<String, Object>> accountInfoList = new ArrayList<>(size);
            List<String> accountList = accountAndPwdMap.get(ACCOUNT);
            List<String> pwdList = accountAndPwdMap.get(ACCOUNT_PWD);
            for (int index = 0; index < size; index++) {
                Map<String, Object> map = new HashMap<>(2);
                map.put(ACCOUNT, accountList.get(index));
                map.put(ACCOUNT_PWD, pwdList.get(index));
                accountInfoList.add(map);
            }
            accountMap.put(SUCCESS, true);
            accountMap.put(MESSAGE, null);
            accountMap.put(ACCOUNT_INFO, accountInfoList);
        } else {
            accountMap.put(SUCCESS, false);
            accountMap.put(MESSAGE, "mainBody is wrong");
            accountMap.put(ACCOUNT_INFO, null);
        }
        return accountMap;
    }

    /**
     * 各个主体参与人数是否存在为空等异常情况并返回总人数
     * @param bodyInfo 主体信息
     * @return 不存在异常情况则返回总人数，否则返回0
     */
    private static int getBodyInfoSize(List<Map<String, Object>> bodyInfo) {
        // Every body needs a non-empty name, an integer weight from 1 to 100 inclusive and at
        // least one participant. Because the caller already rejected an empty list, a valid result
        // is at least 1, so 0 can safely mean "invalid". For example, weights 30 and 70 with 4 and
        // 6 participants give 10.
        int size = 0;
        for (Map<String, Object> body : bodyInfo) {
            String evalBodyName = (String) body.get(EVAL_BODY_NAME);
            // The weight is read as an Integer and wrapped in BigDecimal only for the range
            // comparisons.
            BigDecimal weight = BigDecimal.valueOf((Integer) body.get(EVAL_BODY_WEIGHT));
            int number = (Integer) body.get("participantnumber");
            if (HRStringUtils.isEmpty(evalBodyName) || weight.compareTo(BigDecimal.ONE) < 0
                    || weight.compareTo(new BigDecimal(100)) > 0 || number < 1) {
                return 0;
            }
            size += number;
        }
        return size;
    }

    /**
     * 获取符合条件的匿名账号密码并返回
     * @param anonInfoMap 匿名账号参数
     * @param accountMap 返回参数
     * @param size  参与人总数
     * @return 匿名账号密码
     */
    private static Map<String, List<String>> getAccountAndPwd(Map<String, Object> anonInfoMap, Map<String, Object> accountMap, int size) {
        // Checks run in a fixed order: account letters first, then the account digit count in
        // [3,8]. The first failure writes its own message and returns null.
        String accountLetter = (String) anonInfoMap.get("accountletter");
        int accountNumDigit = (Integer) anonInfoMap.get("accountnumdigit");
        if (!SetAnonEvaluatorHelper.isMatchLetter(accountLetter)) {
            accountMap.put(SUCCESS, false);
            accountMap.put(MESSAGE, "accountLetter is wrong");
            accountMap.put(ACCOUNT_INFO, null);
            return null;
        }

        if (accountNumDigit < 3 || accountNumDigit > 8) {
            accountMap.put(SUCCESS, false);
            accountMap.put(MESSAGE, "accountNumDigit must in [3,8]");
            accountMap.put(ACCOUNT_INFO, null);
            return null;
        }
        // displayversion "1" builds passwords from a length in [8,20] only. Any other value builds
        // them from a letter part, a special symbol and a digit count in [3,8].
        String version = (String) anonInfoMap.get("displayversion");
        // The account list is generated before the password settings are checked, so a later
        // password failure discards it.
        List<String> accountList = SetAnonEvaluatorHelper.getAccountList(accountLetter, accountNumDigit, size);

        List<String> pwdList;
        if (HRStringUtils.equals("1", version)) {
            int length = (Integer) anonInfoMap.get("wordlength");
            if (length > 20 || length < 8) {
                accountMap.put(SUCCESS, false);
                accountMap.put(MESSAGE, "wordlength must in [8,20]");
                accountMap.put(ACCOUNT_INFO, null);
                return null;
            }
            pwdList  = SetAnonEvaluatorHelper.getPeerCodeList(length, size);
        } else {
            String pwdLetter = (String) anonInfoMap.get("pwdletter");
            String symbol = (String) anonInfoMap.get("pwdspecialsymbol");
            int pwdNumDigit = (Integer) anonInfoMap.get("pwdnumdigit");
            if (!SetAnonEvaluatorHelper.isMatchLetter(pwdLetter)) {
                accountMap.put(SUCCESS, false);
                accountMap.put(MESSAGE, "pwdLetter is wrong");
                accountMap.put(ACCOUNT_INFO, null);
                return null;
            }
            if (!SetAnonEvaluatorHelper.isSpecialSymbol(symbol)) {
                accountMap.put(SUCCESS, false);
                accountMap.put(MESSAGE, "pwdSpecialSymbol is wrong");
                accountMap.put(ACCOUNT_INFO, null);
                return null;
            }
            if (pwdNumDigit < 3 || pwdNumDigit > 8) {
                accountMap.put(SUCCESS, false);
                accountMap.put(MESSAGE, "pwdNumDigit must in [3,8]");
                accountMap.put(ACCOUNT_INFO, null);
                return null;
            }
            pwdList = SetAnonEvaluatorHelper.getPeerCodeList(pwdLetter, symbol, pwdNumDigit, size);
        }
        // Both lists must hold exactly size entries, because generateAnonAccount reads them by
        // position from 0 to size-1.
        if (accountList.size() != size || pwdList.size() != size) {
            accountMap.put(SUCCESS, false);
            accountMap.put(MESSAGE, "account or pwd size is wrong");
            accountMap.put(ACCOUNT_INFO, null);
            return null;
        }
        Map<String, List<String>> map = new HashMap<>(2);
        map.put(ACCOUNT, accountList);
        map.put(ACCOUNT_PWD, pwdList);
        return map;
    }
}
