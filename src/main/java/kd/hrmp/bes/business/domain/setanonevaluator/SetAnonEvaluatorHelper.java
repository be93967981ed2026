/*
 * Generates random account names and passwords for anonymous evaluators, and validates the
 * configurable prefix letters and special symbol. All randomness comes from one shared
 * SecureRandom. Each generator builds its list one value at a time and redraws any value already
 * in that list, so every returned list holds distinct strings. Accounts and prefixed passwords are
 * an optional prefix followed by random digits. The mixed password generator guarantees characters
 * from three classes and fills the rest from all four.
 */
package kd.hrmp.bes.business.domain.setanonevaluator;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;

public class SetAnonEvaluatorHelper {

    private final static String DIGITS = "0123456789";                                  //数字
    private final static String UPPERCASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";               //大写字母
    private final static String LOWERCASE = "abcdefghijklmnopqrstuvwxyz";               //小写字母
    private final static String SPECIAL_SYMBOLS = "~!@#$%^&*-+=?";                      //特殊字符
    private final static String WORD_TYPE = "0123";                                     //密码组合类型
    /**
     * Pool for the free positions of mixed passwords: all letters, digits and the special symbols.
     */
    private final static String ALL_WORD_LETTER = UPPERCASE + LOWERCASE + DIGITS + SPECIAL_SYMBOLS;      //所有字符集合

    private final static SecureRandom RANDOM = new SecureRandom();
    private static Log LOG = LogFactory.getLog(SetAnonEvaluatorHelper.class);

    /**
     * 账号规则：字母（可为空）+指定位数数字（自定义），生成N个账号，防止同一个账号重复
     * @param accountLetter 字母
     * @param accountNumDigit 数字位数
     * @param number 账号数量
     * @return List<String>
     */
    public static List<String> getAccountList(String accountLetter, int accountNumDigit, int number){
        // Only 10 to the power accountNumDigit distinct digit strings exist for a prefix, e.g. 100
        // for two digits, so number must not exceed that.
        List<String> accountList = new ArrayList(number);
        for (int index = 0; index < number; index++){
            String account = getUniqueAccount(accountList, accountNumDigit, accountLetter);
            accountList.add(account);
        }
        return accountList;
    }

    /**
     * Redraws recursively until the value is not yet in list; contains is a linear scan, so the
     * cost grows with the list size.
     */
    private static String getUniqueAccount(List<String> list, int length, String letter){
        String account = getNumDigit(length, letter);
        if (list.contains(account)){
            account = getUniqueAccount(list, length, letter);
        }
        return account;
    }

    private static String getNumDigit(int length, String letter){
        char[] numDigit = new char[length];
        for (int index = 0; index < length; index++) {
            numDigit[index] = DIGITS.charAt(RANDOM.nextInt(DIGITS.length()));
        }
        // A null or empty letter gives digits only; otherwise the letter is prepended, e.g. letter
        // "AB" with length 3 might give "AB042".
        if (HRStringUtils.isEmpty(letter)){
            return new String(numDigit);
        }
        return letter + new String(numDigit);
    }

    /**
     * 密码规则：[字母](自定义)[1位特殊字符](自定义)+指定位数的数字（自定义）
     * @param pwdLetter 字母
     * @param symbol 特殊字符
     * @param pwdNumDigit 数字位数
     * @param number 生成N个密码
     * @return List<String>
     */
    public static List<String> getPeerCodeList(String pwdLetter, String symbol, int pwdNumDigit, int number){
        List<String> pwdList = new ArrayList<>(number);
        for (int index = 0; index < number; index++){
            String pwd = getUniquePwd(pwdList, pwdNumDigit, pwdLetter, symbol);
            pwdList.add(pwd);
        }
        return pwdList;
    }

    /**
     * Same redraw-until-distinct loop as for accounts, but over the letter, symbol and digit form.
     */
    private static String getUniquePwd(List<String> list, int length, String letter, String symbol){
        String pwd = getNumDigit(length, letter, symbol);
        if (list.contains(pwd)){
            pwd = getUniquePwd(list, length, letter, symbol);
        }
        return pwd;
    }

    private static String getNumDigit(int length, String letter, String symbol){
        char[] numDigit = new char[length];
        for (int index = 0; index < length; index++) {
            numDigit[index] = DIGITS.charAt(RANDOM.nextInt(DIGITS.length()));
        }
        String word = new String(numDigit);
        // The symbol is prepended first and the letter after it, so the final order is letter,
        // symbol, digits; e.g. "ab", "#" and length 4 might give "ab#5170".
        if (HRStringUtils.isNotEmpty(symbol)){
            word = symbol + word;
        }
        if (HRStringUtils.isNotEmpty(letter)){
            word = letter + word;
        }
        return word;
    }

    public static boolean isMatchLetter(String letter){
        // 值为空返回true，若不为空，长度小于等于4且全是字母才是true
        if (HRStringUtils.isEmpty(letter)){
            return true;
        }
        if (letter.length() > 4){
            return false;
        }
        // The pattern needs one or more ASCII letters, so "abcde" fails on length and "ab1" fails
        // the pattern.
        return letter.matches("[a-zA-Z]+");
    }

    public static boolean isSpecialSymbol(String symbol){
        // 当值为空时是true,值不为空且长度不为1是false，如果不是在特殊字符集合里是false
        if (HRStringUtils.isEmpty(symbol)){
            return true;
        }
        if (symbol.length() != 1){
            return false;
        }
        // With length already fixed at 1, contains means the character must be one of
        // SPECIAL_SYMBOLS.
        if (!SPECIAL_SYMBOLS.contains(symbol)){
            return false;
        }
        return true;
    }

    /**
     * 密码规则：大小写字母+数字+特殊字符
     * @param length 长度
     * @param size 个数
     * @return List<String>
     */
    public static List<String> getPeerCodeList(int length, int size){
        List<String> pwdList = new ArrayList<>(size);
        for (int index = 0; index < size; index++){
            String pwd = getUniquePwdField(pwdList, length);
            pwdList.add(pwd);
        }
        return pwdList;
    }

    /**
     * 在已存在的密码基础上再生成不重复的密码
     * @param length 长度
     * @param size 新生成的个数
     * @param existPeerCodeList 已存在的密码集合
     * @return 已存在的密码与新生成的密码
     */
    public static List<String> getPeerCodeList(int length, int size, Set<String> existPeerCodeList){
        // Existing codes are copied in first, in the set's iteration order, so the result holds
        // them plus size new codes, and the new codes never duplicate existing ones.
        List<String> peerCodeList = new ArrayList<>(existPeerCodeList);
        for (int index = 0; index < size; index++){
            String peerCode = getUniquePwdField(peerCodeList, length);
            peerCodeList.add(peerCode);
        }
        return peerCodeList;
    }

    private static String getUniquePwdField(List<String> pwdList, int length){
        String pwdField = getPwdField(length);
        if (pwdList.contains(pwdField)){
            pwdField = getUniquePwdField(pwdList, length);
        }
        return pwdField;
    }

    /**
     * 密码规则多样性包含四种：
     * 1.大写字母+小写字母+数字
     * 2.大写字母+数字+特殊字符
     * 3.小写字母+数字+特殊字符
     * 4.大写字母+小写字母+特殊字符
     * @param length 位数
     * @return String
     */
    private static String getPwdField(int length){
        List<Character> pwdChars = new ArrayList<>(length);
        // Picks one of four mixes, each adding one character from three classes: '0' lowercase,
        // special and digit; '1' uppercase, special and digit; '2' uppercase, lowercase and digit;
        // '3' uppercase, lowercase and special. WORD_TYPE holds exactly these four characters, so
        // the default branch is not reached.
        char type = WORD_TYPE.charAt(RANDOM.nextInt(WORD_TYPE.length()));
        switch (type){
            case '0': {
                pwdChars.add(LOWERCASE.charAt(RANDOM.nextInt(LOWERCASE.length())));
                pwdChars.add(SPECIAL_SYMBOLS.charAt(RANDOM.nextInt(SPECIAL_SYMBOLS.length())));
                pwdChars.add(DIGITS.charAt(RANDOM.nextInt(DIGITS.length())));
                break;
            }
            case '1': {
                pwdChars.add(UPPERCASE.charAt(RANDOM.nextInt(UPPERCASE.length())));
                pwdChars.add(SPECIAL_SYMBOLS.charAt(RANDOM.nextInt(SPECIAL_SYMBOLS.length())));
                pwdChars.add(DIGITS.charAt(RANDOM.nextInt(DIGITS.length())));
                break;
            }
            case '2': {
                pwdChars.add(UPPERCASE.charAt(RANDOM.nextInt(UPPERCASE.length())));
                pwdChars.add(LOWERCASE.charAt(RANDOM.nextInt(LOWERCASE.length())));
                pwdChars.add(DIGITS.charAt(RANDOM.nextInt(DIGITS.length())));
                break;
            }
            case '3': {
                pwdChars.add(UPPERCASE.charAt(RANDOM.nextInt(UPPERCASE.length())));
                pwdChars.add(LOWERCASE.charAt(RANDOM.nextInt(LOWERCASE.length())));
                pwdChars.add(SPECIAL_SYMBOLS.charAt(RANDOM.nextInt(SPECIAL_SYMBOLS.length())));
                break;
            }
            default:
                break;
        }

        // The three guaranteed characters count toward the length, so length 8 adds five
        // characters from the full pool; for a length below 3 the loop does not run and the result
        // still has three characters.
        length -= 3;
        for (int index = 0; index < length; index++){
            pwdChars.add(ALL_WORD_LETTER.charAt(RANDOM.nextInt(ALL_WORD_LETTER.length())));
        }

        // Shuffling with the same SecureRandom moves the three guaranteed characters off the front
        // positions where they were added.
        Collections.shuffle(pwdChars, RANDOM);
        StringBuilder word = new StringBuilder(pwdChars.size());
        for (char character : pwdChars) {
            word.append(character);
        }
        return word.toString();
    }
}
