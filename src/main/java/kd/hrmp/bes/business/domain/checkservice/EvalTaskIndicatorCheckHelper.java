/*
 * Checks a score-indicator setup before it is saved and reports the outcome in a CheckValidateMsg.
 * The public entry walks each content row, and each row passes through four stages in order:
 * required fields, value legality, weight sum, then a total-score comparison. All stages share one
 * message object: they clear its pass flag, set a note type and append localized texts. The walk
 * stops at the first row that fails. Warnings that a row's total exceeds its score are not
 * failures; they are gathered across rows and turned into one confirmation prompt at the end.
 */
package kd.hrmp.bes.business.domain.checkservice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.dto.CheckValidateMsg;

/**
 * Stateless holder of static checks; every method reads fields of the entity rows it is given and
 * writes only into the supplied CheckValidateMsg or message list.
 */
public class EvalTaskIndicatorCheckHelper {

    /**
     * Resource project name passed to every ResManager.loadKDString lookup, together with a
     * per-message key.
     */
    private static final String HR_HRMP_BES = "hrmp-bes-business";

    /**
     * The getters below load localized fragments on each call rather than caching them, so the
     * text follows the current language; the quoted field names are joined into the templates
     * further down.
     */
    private static String getFieldWeight(){
        return ResManager.loadKDString("“指标权重”","TaskIndicatorCheckHelper_0",HR_HRMP_BES,new Object[0]);
    }
    private static String getFieldMax(){
        return ResManager.loadKDString("“最大值”","TaskIndicatorCheckHelper_1",HR_HRMP_BES,new Object[0]);
    }
    private static String getFieldMin(){
        return ResManager.loadKDString("“最小值”","TaskIndicatorCheckHelper_2",HR_HRMP_BES,new Object[0]);
    }
    private static String getFieldScore(){
        return ResManager.loadKDString("“选项分值”","TaskIndicatorCheckHelper_3",HR_HRMP_BES,new Object[0]);
    }
    /**
     * Template with two slots: %1$s takes the indicator name and %2$s takes the missing field
     * names joined by "、"; the required-input checks use it.
     */
    private static String getFieldIndicator(){
        return ResManager.loadKDString("请按要求填写测评指标“%1$s”的%2$s。","TaskIndicatorCheckHelper_4",HR_HRMP_BES,new Object[0]);
    }
    /**
     * Same two-slot layout as the required-input template, but filled with rule violations by
     * checkNumberIndicatorLegal.
     */
    private static String getFieldLegal(){
        return ResManager.loadKDString("测评指标“%1$s”的%2$s。","TaskIndicatorCheckHelper_6",HR_HRMP_BES,new Object[0]);
    }
    private static String getFieldMaxMin(){
        return ResManager.loadKDString("“最大值”必须大于“最小值”","TaskIndicatorCheckHelper_7",HR_HRMP_BES,new Object[0]);
    }
    private static String getFieldBelowHigh(){
        return ResManager.loadKDString("“需要原因（分值高于）”必须大于“需要原因（分值低于）”","TaskIndicatorCheckHelper_8",HR_HRMP_BES,new Object[0]);
    }
    /**
     * Header put in front of a content's error list; %s receives the content's "contentname".
     */
    private static String getContentFailMessage(){
        return ResManager.loadKDString("测评内容“%s”保存失败：","TaskIndicatorCheckHelper_17",HR_HRMP_BES,new Object[0]);
    }
    private static Log LOG = LogFactory.getLog(EvalTaskIndicatorCheckHelper.class);

    /**
     * Any exception thrown during the checks, for example a null weight or maximum being read, is
     * caught here. It turns into a failed result with a generic "data error" line, so callers
     * always receive a message object and never an exception.
     */
    public static CheckValidateMsg scoreIndicatorSetSaveCheck(DynamicObject entity) {
        CheckValidateMsg msg = new CheckValidateMsg();
        try {
            // Nothing is checked unless the new message starts out passing, because every stage
            // returns early once the pass flag is false.
            checkEvalTaskContent(entity, msg);

            LOG.info("scoreIndicatorSetSaveCheck msg: {}",msg);
        } catch (Exception exception) {
            LOG.error("scoreIndicatorSetSaveCheck error: ", exception);
            msg.setPass(false);
            msg.getMsgList().add("data error");
        }
        return msg;
    }

    /**
     * Runs checkIndicator on every content row of "contententryentity" and stops at the first row
     * that leaves the pass flag false. messageList gathers only the over-score warnings from
     * checkScore, so it can be non-empty even when every row passed.
     */
    private static void checkEvalTaskContent(DynamicObject entity, CheckValidateMsg msg) {
        if (!msg.getPass())
            return;

        DynamicObjectCollection contentEntity = entity.getDynamicObjectCollection("contententryentity");
        List<String> messageList = new ArrayList<>(10);
        if (contentEntity != null && contentEntity.size() > 0) {
            for (DynamicObject content : contentEntity) {
                checkIndicator(content, msg, messageList);

                if (!msg.getPass())
                    return;
            }
        }

        // Reaching this point with warnings means no row failed, yet the result is still marked as
        // not passed, so the caller must ask for confirmation.
        if (messageList.size() > 0) {
            msg.setPass(false);
            int size = messageList.size();
            //最后一条超分提示追加确认询问
            String message = messageList.get(size - 1);
            // Only the last warning gets the confirmation question appended, so it appears once at
            // the end of the list. With two warnings, the first stays unchanged and the second
            // gets the question added.
            messageList.remove(size - 1);
            message = message + ResManager.loadKDString("确定允许总分超上限？", "TaskIndicatorCheckHelper_18", HR_HRMP_BES, new Object[0]);
            messageList.add(message);
            msg.getMsgList().addAll(messageList);
            // Note type 2 matches the value checkScore sets for an over-limit total and marks this
            // outcome apart from the failures that use 0 or 1.
            msg.setNoteType(2);
        }
    }

    /**
     * Validates one content row. Its indicator sub-rows are split by "areacode", "indicatortype"
     * and "indicatorclassify" into groups, and each stage returns early with a summary if the
     * previous one failed, so legality is never judged on rows that have empty fields.
     */
    private static void checkIndicator(DynamicObject entity, CheckValidateMsg msg, List<String> messageList) {
        if (!msg.getPass())
            return;

        DynamicObjectCollection indicatorEntryEntity = entity.getDynamicObjectCollection("indicatorsubentry");
        if (indicatorEntryEntity == null || indicatorEntryEntity.size()==0)
            return;

        LOG.info("checkIndicator begin indicatorEntryEntity size: {}",indicatorEntryEntity.size());

        // Rows in this group get the required-input and legality checks, but they take no part in
        // the weight sum or the total-score calculation below.
        List<DynamicObject> overAllScoreList = indicatorEntryEntity.stream().filter(entry -> ("2".equals(entry.getString("areacode")) && HRStringUtils.equals("C",entry.getString("indicatortype")) && !HRStringUtils.equals("2", entry.getString("indicatorclassify")))).collect(Collectors.toList());
        List<DynamicObject> scoreList = indicatorEntryEntity.stream().filter(entry -> "0".equals(entry.getString("areacode"))).collect(Collectors.toList());
        // Numeric and option indicators are both taken from the "0"-area rows. Other "0"-area
        // types stay in scoreList, so they still count in the weight sum.
        List<DynamicObject> numberList = scoreList.stream().filter(dy -> HRStringUtils.equals("C", dy.getString("indicatortype"))).collect(Collectors.toList());
        List<DynamicObject> selectList = scoreList.stream().filter(dy -> HRStringUtils.equals("A",dy.getString("indicatortype"))).collect(Collectors.toList());
        DynamicObjectCollection optEntryEntity = entity.getDynamicObjectCollection("optsubentry");
        // Stays an empty map when there are no option indicators or no option rows, and the later
        // checks treat an empty map as "no options".
        Map<Long, List<DynamicObject>> indicatorToOption = new HashMap<>(16);
        //计算方式
        String method = entity.getString("calcmethod");

        if (numberList.size() > 0) {
            LOG.info("checkIndicator numberList size: {}",numberList.size());
            checkNumberIndicatorMustInput(numberList, msg, method);
        }

        if (selectList.size() > 0) {
            if (optEntryEntity != null && optEntryEntity.size() > 0) {
                // Options are linked to their indicator by matching the option's "indicator" value
                // against the indicator row's "id".
                indicatorToOption = optEntryEntity.stream().collect(Collectors.groupingBy(dy -> dy.getLong("indicator")));
            }
            LOG.info("checkIndicator selectList size: {}",selectList.size());
            checkSelectIndicatorMustInput(selectList, msg, indicatorToOption, method);
        }

        if(overAllScoreList.size() > 0){
            LOG.info("checkIndicator numberList size: {}",overAllScoreList.size());
            checkOverAllNumberIndicatorMustInput(overAllScoreList, msg);
        }

        if (!msg.getPass()) {
            // Earlier rows either passed or ended the walk, and over-score warnings go to
            // messageList instead. So the count here equals the failing indicators of this row;
            // three incomplete indicators give "3".
            int size = msg.getMsgList().size();
            String message = String.format(ResManager.loadKDString("%s个测评指标的信息不完整，请按要求填写。", "TaskIndicatorCheckHelper_5", HR_HRMP_BES, new Object[0]),size);
            msg.getMsgList().add(message);
            String contentMessage = String.format(getContentFailMessage(),entity.getString("contentname"));
            // The row header goes in at index 0, after the count was taken, so it is not counted
            // itself.
            msg.getMsgList().add(0, contentMessage);
            return;
        }

        // Called without a size guard because the method returns at once for an empty list.
        checkSelectIndicatorLegal(selectList, indicatorToOption, msg);

        if (numberList.size() > 0) {
            int accuracy = entity.getInt("scoreaccuracy");
            checkNumberIndicatorLegal(numberList, msg, accuracy);
        }

        if(overAllScoreList.size() > 0){
            int accuracy = entity.getInt("scoreaccuracy");
            checkNumberIndicatorLegal(overAllScoreList, msg, accuracy);
        }

        if (!msg.getPass()) {
            int size = msg.getMsgList().size();
            String message = String.format(ResManager.loadKDString("%s个测评指标的信息填写不合规，请重新填写。", "TaskIndicatorCheckHelper_12", HR_HRMP_BES, new Object[0]),size);
            msg.getMsgList().add(message);
            String contentMessage = String.format(getContentFailMessage(),entity.getString("contentname"));
            msg.getMsgList().add(0, contentMessage);
            return;
        }

        //权重之和验证
        if(HRStringUtils.equals("1", method)){
            checkScoreWight(scoreList, msg, entity);
        }

        if (!msg.getPass()) {
            return;
        }

        checkScore(numberList, selectList, indicatorToOption, msg, entity, messageList);
    }

    /**
     * Fails an option indicator whose options share a score. It groups the options by "optscore",
     * counts each group, and flags the indicator when any group has more than one member. Scores
     * 1, 2, 2 give groups {1:1, 2:2}, which counts one duplicate group.
     */
    private static void checkSelectIndicatorLegal(List<DynamicObject> selectList, Map<Long, List<DynamicObject>> indicatorToOption, CheckValidateMsg msg) {
        if (selectList == null || selectList.size() <= 0)
            return;
        for (DynamicObject dy : selectList) {
            List<DynamicObject> options = indicatorToOption.get(dy.getLong("id"));
            if (options != null && options.size() > 0) {
                long count = options.stream().collect(Collectors.groupingBy(option -> option.getBigDecimal("optscore"), Collectors.counting())).values().stream().filter(size -> size > 1).count();
                if (count > 0) {
                    String message = String.format(ResManager.loadKDString("测评指标“%s”的所有选项分值不能相同。", "TaskIndicatorCheckHelper_16", HR_HRMP_BES, new Object[0]), dy.getString("indicatorname"));
                    msg.setPass(false);
                    msg.setNoteType(1);
                    msg.getMsgList().add(message);
                }
            }
        }
    }

    /**
     * Works out the highest total a row can reach and compares it with its "score". A score of 0
     * turns the comparison off.
     */
    private static void checkScore(List<DynamicObject> numberList, List<DynamicObject> selectList, Map<Long, List<DynamicObject>> indicatorToOption, CheckValidateMsg msg, DynamicObject entity, List<String> messageList) {
        //评估总分分值
        int score = entity.getInt("score");
        if(score == 0){
            return;
        }

        //求和指标分值 或者指标分值均值
        double sum = 0;
        //计算方式
        String method = entity.getString("calcmethod");
        int totalNum = 0;
        if (numberList != null && numberList.size() > 0) {
            // Methods "2" and "3" add raw maxima and count the indicators for averaging. Otherwise
            // each maximum is scaled by weight/100: weights 60 and 40 with maxima 10 and 5 give 6
            // + 2 = 8.
            if (HRStringUtils.equals("2", method) || "3".equals(method)) {
                for (DynamicObject dy : numberList) {
                    BigDecimal maximum = dy.getBigDecimal("maximum");
                    sum += maximum.doubleValue();
                    totalNum ++;
                }
            } else {
                for (DynamicObject dy : numberList) {
                    BigDecimal weight = dy.getBigDecimal("weight");
                    BigDecimal maximum = dy.getBigDecimal("maximum");
                    BigDecimal product = weight.multiply(maximum).divide(BigDecimal.valueOf(100));
                    sum += product.doubleValue();
                }
            }
        }

        //选形指标分值最大值
        if (selectList != null && selectList.size() > 0 && indicatorToOption != null && indicatorToOption.size() > 0) {
            if (HRStringUtils.equals("2", method) || "3".equals(method)) {
                for (DynamicObject dy : selectList) {
                    List<DynamicObject> options = indicatorToOption.get(dy.getLong("id"));
                    if (options != null && options.size() > 0) {
                        // An option indicator adds its best option score. getAsDouble is reached
                        // only when options exist, so the max is always present.
                        double optScore = options.stream().mapToDouble(option -> option.getBigDecimal("optscore").doubleValue()).max().getAsDouble();
                        sum += optScore;
                        totalNum ++;
                    }
                }
            } else {
                for (DynamicObject dy : selectList) {
                    List<DynamicObject> options = indicatorToOption.get(dy.getLong("id"));
                    if (options != null && options.size() > 0) {
                        double optScore = options.stream().mapToDouble(option -> option.getBigDecimal("optscore").doubleValue()).max().getAsDouble();
                        BigDecimal weight = dy.getBigDecimal("weight");
                        // The weighted path uses the same weight/100 scaling for the best option:
                        // weight 50 and a top option of 8 add 4.
                        BigDecimal product = weight.multiply(BigDecimal.valueOf(optScore)).divide(BigDecimal.valueOf(100));
                        sum += product.doubleValue();
                    }
                }
            }
        }

        // A zero sum, from no usable indicators or all-zero maxima, skips the comparison
        // completely.
        if (sum == 0) {
            return;
        }

        //计算方式为均值，分值均值
        if ("3".equals(method)){
            // totalNum counts each term that was added under method "3", so a non-zero sum here
            // implies totalNum is at least 1. For example, maxima 10 and 5 plus a top option of 8
            // give 23 / 3 ≈ 7.67.
            sum = sum / (totalNum * 1.0);
        }

        //取整范围
        int total = 0;
        //进一法
        String carryType = entity.getString("carrytype");
        if(HRStringUtils.equals("20", carryType)){
            // For the 7.67 average, ceiling gives 8, floor gives 7 and rounding gives 8; the
            // rounded whole number is then compared with the integer score.
            total = (int)Math.ceil(sum);
        }
        //退去法
        else if(HRStringUtils.equals("30", carryType)){
            total = (int)Math.floor(sum);
        }
        //四舍五入
        else{
            total = (int)Math.round(sum);
        }

        LOG.info("checkScore score: {}, sum: {}", score, sum);

        // Going over the score is only a warning. Pass stays true, the text goes to the shared
        // messageList, and checkEvalTaskContent turns it into a confirmation later.
        if (total > score) {
            msg.setPass(true);
            msg.setNoteType(2);
            String message = String.format(ResManager.loadKDString("%1$s：当前总分%2$s，超过了总分%3$s。", "TaskIndicatorCheckHelper_14", HR_HRMP_BES, new Object[0]), entity.getString("contentname"), total, score);
            messageList.add(message);
        } else if (total < score) {
            msg.setPass(false);
            msg.setNoteType(0);
            if (HRStringUtils.equals("2", method)) {
                String message = String.format(ResManager.loadKDString("%1$s：当前总分%2$s，不满足总分%3$s，请设置所有指标最大分值之和为%4$s。", "TaskIndicatorCheckHelper_15", HR_HRMP_BES, new Object[0]), entity.getString("contentname"), total, score, score);
                msg.getMsgList().add(message);
            } else if(HRStringUtils.equals("3", method)){
                String message = String.format(ResManager.loadKDString("%1$s：当前总分%2$s，不满足总分%3$s，请设置所有指标最大值之和/指标总数为%4$s。", "TaskIndicatorCheckHelper_20", HR_HRMP_BES, new Object[0]), entity.getString("contentname"), total, score, score);
                msg.getMsgList().add(message);
            } else {
                String message = String.format(ResManager.loadKDString("%1$s：当前总分%2$s，不满足总分%3$s，请设置所有指标最大分值*权重之和为%4$s。", "TaskIndicatorCheckHelper_19", HR_HRMP_BES, new Object[0]), entity.getString("contentname"), total, score, score);
                msg.getMsgList().add(message);
            }
        }
    }

    /**
     * Adds the "weight" of every row with BigDecimal and compares the result with compareTo, so
     * 100 and 100.00 both pass while 99.5 fails.
     */
    private static void checkScoreWight(List<DynamicObject> scoreList, CheckValidateMsg msg, DynamicObject entity){
        if(scoreList == null || scoreList.size() == 0){
            return;
        }

        BigDecimal sum = scoreList.stream().map(dy -> dy.getBigDecimal("weight")).reduce(BigDecimal.ZERO, (BigDecimal::add));
        BigDecimal targetValue = BigDecimal.valueOf(100.00);
        LOG.info("checkScoreWight sum: {}", sum);

        if(sum.compareTo(targetValue) != 0){
            msg.setPass(false);
            msg.setNoteType(0);

            String weightMessage = String.format(ResManager.loadKDString("“%s”：指标权重之和需要为100%%。", "TaskIndicatorCheckHelper_13", HR_HRMP_BES, new Object[0]), entity.getString("contentname"));
            msg.getMsgList().add(weightMessage);
        }
    }

    /**
     * Builds at most one message per numeric indicator. Ordering problems are checked first:
     * maximum must be above minimum, and the "high" reason threshold must be above the "below"
     * one.
     */
    private static void checkNumberIndicatorLegal(List<DynamicObject> numberList, CheckValidateMsg msg, int accuracy) {
        for (DynamicObject dy : numberList) {
            List<String> contentList = new ArrayList<>(10);

            BigDecimal maximum = dy.getBigDecimal("maximum");
            BigDecimal minimum = dy.getBigDecimal("minimum");
            BigDecimal scoreBelow = dy.getBigDecimal("needresscorebelow");
            BigDecimal scoreHigh = dy.getBigDecimal("needresscorehigh");
            LOG.info("checkNumberIndicatorLegal max: {}, min: {}, below: {}, high: {}", maximum, minimum, scoreBelow, scoreHigh);

            // A maximum equal to the minimum also fails, because the range must be strictly
            // positive.
            boolean maxMinCheck = maximum.compareTo(minimum) <= 0;
            if(maxMinCheck){
                contentList.add(getFieldMaxMin());
            }

            boolean reasonScore = scoreBelow != null && scoreHigh != null && scoreHigh.compareTo(scoreBelow) <= 0;
            if(reasonScore){
                contentList.add(getFieldBelowHigh());
            }
            // Range checks run only when both orderings hold, since bounds in the wrong order
            // would make every value look out of range. The range is inclusive: with minimum 0 and
            // maximum 10, a default of 10 passes and 12 fails.
            if(!maxMinCheck && !reasonScore){
                BigDecimal defaultMum = dy.getBigDecimal("defaultmum");
                if (defaultMum != null && (defaultMum.compareTo(maximum) > 0 || defaultMum.compareTo(minimum) < 0)) {
                    // The bounds are shown at the row's "scoreaccuracy" scale so the message
                    // matches the configured precision.
                    String defaultMessage = String.format(ResManager.loadKDString("“默认值”需要在【%1$s - %2$s】之间","TaskIndicatorCheckHelper_9",HR_HRMP_BES,new Object[0]),minimum.setScale(accuracy, RoundingMode.HALF_UP).toString(),maximum.setScale(accuracy, RoundingMode.HALF_UP).toString());
                    contentList.add(defaultMessage);
                }
                if (scoreBelow != null && (scoreBelow.compareTo(maximum) > 0 || scoreBelow.compareTo(minimum) < 0)) {
                    String defaultMessage = String.format(ResManager.loadKDString("“需要原因（分值低于）”需要在【%1$s - %2$s】之间","TaskIndicatorCheckHelper_10",HR_HRMP_BES,new Object[0]),minimum.setScale(accuracy, RoundingMode.HALF_UP).toString(),maximum.setScale(accuracy, RoundingMode.HALF_UP).toString());
                    contentList.add(defaultMessage);
                }
                if (scoreHigh != null && (scoreHigh.compareTo(maximum) > 0 || scoreHigh.compareTo(minimum) < 0)) {
                    String defaultMessage = String.format(ResManager.loadKDString("“需要原因（分值高于）”需要在【%1$s - %2$s】之间","TaskIndicatorCheckHelper_11",HR_HRMP_BES,new Object[0]),minimum.setScale(accuracy, RoundingMode.HALF_UP).toString(),maximum.setScale(accuracy, RoundingMode.HALF_UP).toString());
                    contentList.add(defaultMessage);
                }
            }

            if (contentList.size() > 0) {
                // All problems of one indicator are joined with "、" into a single sentence under
                // getFieldLegal.
                String message = String.format(getFieldLegal(), dy.getString("indicatorname"), String.join("、", contentList));
                msg.setPass(false);
                msg.setNoteType(1);
                msg.getMsgList().add(message);
                LOG.info("checkNumberIndicatorLegal msg: {}", msg);
            }
        }
    }

    /**
     * Flags a zero weight only under method "1", the only method that uses weights. It reports a
     * missing option score at most once per indicator, even when several options lack one.
     */
    private static void checkSelectIndicatorMustInput(List<DynamicObject> selectList, CheckValidateMsg msg, Map<Long, List<DynamicObject>> indicatorToOption, String method) {
        for (DynamicObject dy : selectList) {
            List<String> contentList = new ArrayList<>(10);

            // A null weight is not treated as missing here; only a weight equal to zero is
            // reported.
            if(HRStringUtils.equals("1", method)){
                BigDecimal weight = dy.getBigDecimal("weight");
                if(weight.compareTo(BigDecimal.ZERO) == 0){
                    contentList.add(getFieldWeight());
                }
            }

            List<DynamicObject> options = indicatorToOption.get(dy.getLong("id"));
            if (options != null && options.size() > 0) {
                for (DynamicObject option : options) {
                    if (option.get("optscore") == null) {
                        contentList.add(getFieldScore());
                        break;
                    }
                }
            }

            if (contentList.size() > 0) {
                String message = String.format(getFieldIndicator(), dy.getString("indicatorname"), String.join("、", contentList));
                msg.setPass(false);
                msg.setNoteType(1);
                msg.getMsgList().add(message);
                LOG.info("checkSelectIndicatorMustInput msg: {}", msg);
            }
        }
    }

    /**
     * Needs maximum and minimum for every numeric indicator, plus a non-zero weight under method
     * "1". All missing fields of one indicator are joined into one message.
     */
    private static void checkNumberIndicatorMustInput(List<DynamicObject> numberList, CheckValidateMsg msg, String method) {
        for (DynamicObject dy : numberList) {
            List<String> contentList = new ArrayList<>(10);

            if(HRStringUtils.equals("1", method)){
                BigDecimal weight = dy.getBigDecimal("weight");
                if(weight.compareTo(BigDecimal.ZERO) == 0){
                    contentList.add(getFieldWeight());
                }
            }

            BigDecimal maximum = dy.getBigDecimal("maximum");
            if (maximum == null) {
                contentList.add(getFieldMax());
            }
            // Minimum is only checked for null here; its numeric value is first read in
            // checkNumberIndicatorLegal.
            Object minimum = dy.get("minimum");
            if (minimum == null) {
                contentList.add(getFieldMin());
            }
            if (contentList.size() > 0) {
                String message = String.format(getFieldIndicator(), dy.getString("indicatorname"), String.join("、", contentList));
                msg.setPass(false);
                msg.setNoteType(1);
                msg.getMsgList().add(message);
                LOG.info("checkNumberIndicatorMustInput msg: {}", msg);
            }
        }
    }

    /**
     * Same required maximum and minimum check as for numeric indicators, but without the weight
     * rule, because these rows never take part in weighting.
     */
    private static void checkOverAllNumberIndicatorMustInput(List<DynamicObject> numberList, CheckValidateMsg msg){
        for (DynamicObject dy : numberList) {
            List<String> contentList = new ArrayList<>(10);

            BigDecimal maximum = dy.getBigDecimal("maximum");
            if (maximum == null) {
                contentList.add(getFieldMax());
            }
            Object minimum = dy.get("minimum");
            if (minimum == null) {
                contentList.add(getFieldMin());
            }
            if (contentList.size() > 0) {
                String message = String.format(getFieldIndicator(), dy.getString("indicatorname"), String.join("、", contentList));
                msg.setPass(false);
                msg.setNoteType(1);
                msg.getMsgList().add(message);
                LOG.info("checkNumberIndicatorMustInput msg: {}", msg);
            }
        }
    }
}
