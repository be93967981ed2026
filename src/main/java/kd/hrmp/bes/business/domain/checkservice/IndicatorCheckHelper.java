/*
 * Validates a scoring-indicator setup before it is saved and collects the findings in a
 * CheckValidateMsg instead of throwing. scoreIndicatorSetSaveCheck calls checkIndicator, which
 * sorts the indicator entries into number, select and overall lists. It then runs the checks in
 * stages: required fields, value legality, the weight sum, and the total score. Each stage adds
 * messages and clears the pass flag, and a failing stage ends the run so later stages never see
 * incomplete data. The last stage may attach a serializable callback that rewrites the entity's
 * score and the maximum of its overall-score entry.
 */
package kd.hrmp.bes.business.domain.checkservice;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.dto.CheckValidateMsg;
import kd.hrmp.bes.common.fun.KdBiFunction;

public class IndicatorCheckHelper {
    private static Log LOG = LogFactory.getLog(IndicatorCheckHelper.class);

    /**
     * Each label getter loads its localized text on every call. The labels are joined into the
     * second argument of the getFieldIndicator or getFieldLegal pattern.
     */
    private static String getFieldWeight() {
        return ResManager.loadKDString("“指标权重”", "IndicatorCheckHelper_0", "hrmp-bes-business",
                new Object[0]);
    }

    private static String getFieldMax() {
        return ResManager.loadKDString("“最大值”", "IndicatorCheckHelper_1", "hrmp-bes-business",
                new Object[0]);
    }

    private static String getFieldMin() {
        return ResManager.loadKDString("“最小值”", "IndicatorCheckHelper_2", "hrmp-bes-business",
                new Object[0]);
    }

    private static String getFieldScore() {
        return ResManager.loadKDString("“选项分值”", "IndicatorCheckHelper_3", "hrmp-bes-business",
                new Object[0]);
    }

    /**
     * The pattern takes the indicator name as %1$s and a "、"-joined list of field labels as %2$s.
     * The must-input checks use it.
     */
    private static String getFieldIndicator() {
        return ResManager.loadKDString("请按要求填写测评指标“%1$s”的%2$s。", "IndicatorCheckHelper_4",
                "hrmp-bes-business", new Object[0]);
    }

    /**
     * Same argument layout as getFieldIndicator, but the legality checks use it to name broken
     * rules rather than missing fields.
     */
    private static String getFieldLegal() {
        return ResManager.loadKDString("测评指标“%1$s”的%2$s。", "IndicatorCheckHelper_6", "hrmp-bes-business",
                new Object[0]);
    }

    private static String getFieldMaxMin() {
        return ResManager.loadKDString("“最大值”必须大于“最小值”", "IndicatorCheckHelper_7",
                "hrmp-bes-business", new Object[0]);
    }

    private static String getFieldBelowHigh() {
        return ResManager.loadKDString("“需要原因（分值高于）”必须大于“需要原因（分值低于）”",
                "IndicatorCheckHelper_8", "hrmp-bes-business", new Object[0]);
    }

    /**
     * This is the only public entry point for the whole check. The caller reads pass, the message
     * list, the note type and any callback from the returned msg.
     */
    public static CheckValidateMsg scoreIndicatorSetSaveCheck(DynamicObject entity) {
        CheckValidateMsg msg = new CheckValidateMsg();
        try {
            checkIndicator(entity, msg);
            LOG.info("scoreIndicatorSetSaveCheck msg: {}", msg);
            return msg;
        } catch (Exception exception) {
            LOG.error("scoreIndicatorSetSaveCheck error: ", exception);
            msg.setPass(Boolean.FALSE);
            msg.getMsgList().add("data error");
            return msg;
        }
    }

    /**
     * Order matters here. The legality checks and the score sums dereference maximum, minimum,
     * weight and option scores, so they run only after the must-input stage has passed.
     */
    private static void checkIndicator(DynamicObject entity, CheckValidateMsg msg) {
        if (!msg.getPass()) {
            return;
        }
        DynamicObjectCollection indicatorEntryEntity =
                entity.getDynamicObjectCollection("indicatorentryentity");
        // An entity with no indicator entries passes with no messages.
        if (indicatorEntryEntity == null || indicatorEntryEntity.size() <= 0) {
            return;
        }
        LOG.info("checkIndicator begin indicatorEntryEntity size: {}",
                indicatorEntryEntity.size());
        // Overall entries are those with areacode "2" and indicatortype "C" whose
        // indicatorclassify is not "2". The one entry with classify "2" is left out here and is
        // later found by setScoreIndicator.
        List<DynamicObject> overAllScoreList =
                indicatorEntryEntity.stream()
                        .filter(entry -> "2".equals(entry.getString("areacode"))
                                && HRStringUtils.equals("C", entry.getString("indicatortype"))
                                && !HRStringUtils.equals("2", entry.getString("indicatorclassify")))
                        .collect(Collectors.toList());
        // Only areacode "0" entries take part in the weight-sum check, so overall entries never
        // count toward the 100 total.
        List<DynamicObject> scoreList = indicatorEntryEntity.stream()
                .filter(entry -> "0".equals(entry.getString("areacode")))
                .collect(Collectors.toList());
        // Type "C" entries are checked as numeric ranges and type "A" entries as option lists.
        // Entries of other types in area "0" still count in the weight sum.
        List<DynamicObject> numberList =
                scoreList.stream().filter(dy -> HRStringUtils.equals("C",
                dy.getString("indicatortype")))
                        .collect(Collectors.toList());
        List<DynamicObject> selectList =
                scoreList.stream().filter(dy -> HRStringUtils.equals("A",
                dy.getString("indicatortype")))
                        .collect(Collectors.toList());
        DynamicObjectCollection optEntryEntity =
                entity.getDynamicObjectCollection("optentryentity");
        // The map stays empty when there are no select indicators or no option rows. Later checks
        // then skip option-based logic through their null or size guards.
        Map<Long, List<DynamicObject>> indicatorToOption = new HashMap<>(16);
        String method = entity.getString("calcmethod");
        if (numberList.size() > 0) {
            LOG.info("checkIndicator numberList size: {}", numberList.size());
            checkNumberIndicatorMustInput(numberList, msg, method);
        }
        if (selectList.size() > 0) {
            // Option rows are grouped by their "indicator" value, which must equal the owning
            // indicator entry's "id" for the lookups below to match.
            if (optEntryEntity != null && optEntryEntity.size() > 0) {
                indicatorToOption = optEntryEntity.stream()
                        .collect(Collectors.groupingBy(dy -> dy.getLong("indicator")));
            }
            LOG.info("checkIndicator selectList size: {}", selectList.size());
            checkSelectIndicatorMustInput(selectList, msg, indicatorToOption, method);
        }
        if (overAllScoreList.size() > 0) {
            LOG.info("checkIndicator numberList size: {}", overAllScoreList.size());
            checkOverAllNumberIndicatorMustInput(overAllScoreList, msg);
        }
        // The count is the size of the message list before the summary is appended, so it equals
        // the number of messages already added. For example, three incomplete indicators give the
        // summary count 3.
        if (!msg.getPass()) {
            int size = msg.getMsgList().size();
            String message = String.format(
                    ResManager.loadKDString("%s个测评指标的信息不完整，请先按要求填写。", "IndicatorCheckHelper_5",
                            "hrmp-bes-business", new Object[0]),
                    size);
            msg.getMsgList().add(message);
            return;
        }
        // These checks run only when every required field is present, so the comparisons below can
        // assume non-null maximum and minimum.
        checkSelectIndicatorLegal(selectList, indicatorToOption, msg);
        if (numberList.size() > 0) {
            int accuracy = entity.getInt("scoreaccuracy");
            checkNumberIndicatorLegal(numberList, msg, accuracy);
        }
        if (overAllScoreList.size() > 0) {
            int accuracy = entity.getInt("scoreaccuracy");
            checkNumberIndicatorLegal(overAllScoreList, msg, accuracy);
        }
        if (!msg.getPass()) {
            int size = msg.getMsgList().size();
            String message = String.format(ResManager.loadKDString(
                    "%s个测评指标的信息填写不合规，请重新填写。", "IndicatorCheckHelper_12", "hrmp-bes-business",
                    new Object[0]), size);
            msg.getMsgList().add(message);
            return;
        }
        // Weights are summed only for calcmethod "1"; the must-input checks also require a
        // non-zero weight only for that method. The score stage runs only when every earlier stage
        // passed.
        if (HRStringUtils.equals("1", method)) {
            checkScoreWight(scoreList, msg);
        }
        if (!msg.getPass()) {
            return;
        }
        checkScore(numberList, selectList, indicatorToOption, msg, entity);
    }

    /**
     * Flags a select indicator when any two of its options share the same optscore. Indicators
     * with no options are skipped.
     */
    private static void checkSelectIndicatorLegal(List<DynamicObject> selectList,
            Map<Long, List<DynamicObject>> indicatorToOption, CheckValidateMsg msg) {
        if (selectList == null || selectList.size() <= 0) {
            return;
        }
        for (DynamicObject dy : selectList) {
            List<DynamicObject> options = indicatorToOption.get(dy.getLong("id"));
            if (options == null || options.size() <= 0) {
                continue;
            }
            // The options are grouped by score and the number of groups holding more than one
            // option is counted. For example, scores 1, 2, 2, 3, 3 give two such groups, so the
            // indicator fails.
            long count = options.stream().collect(
                    Collectors.groupingBy(option -> option.getBigDecimal("optscore"),
                            Collectors.counting()))
                    .values().stream().filter(size -> size > 1L).count();
            if (count > 0L) {
                String message = String.format(
                        ResManager.loadKDString("测评指标“%s”的所有选项分值不能相同。",
                                "IndicatorCheckHelper_16", "hrmp-bes-business", new Object[0]),
                        dy.getString("indicatorname"));
                msg.setPass(Boolean.FALSE);
                msg.setNoteType(1);
                msg.getMsgList().add(message);
            }
        }
    }

    /**
     * Computes the highest score the setup can produce and compares it with the entity's "score".
     * A total of zero in either place skips the check.
     */
    private static void checkScore(List<DynamicObject> numberList, List<DynamicObject> selectList,
            Map<Long, List<DynamicObject>> indicatorToOption, CheckValidateMsg msg,
            DynamicObject entity) {
        int score = entity.getInt("score");
        if (score == 0) {
            return;
        }
        double sum = 0.0;
        String method = entity.getString("calcmethod");
        int totalNum = 0;
        // For methods "2" and "3", each numeric indicator adds its maximum and each select
        // indicator adds its highest option score. For any other method, each value is first
        // scaled by weight divided by 100.
        if (numberList != null && numberList.size() > 0) {
            if (HRStringUtils.equals("2", method) || HRStringUtils.equals("3", method)) {
                for (DynamicObject dy : numberList) {
                    BigDecimal maximum = dy.getBigDecimal("maximum");
                    sum += maximum.doubleValue();
                    totalNum++;
                }
            } else {
                // Example for the weighted path: weight 40 and maximum 10 add 4.0 to the sum.
                for (DynamicObject dy : numberList) {
                    BigDecimal weight = dy.getBigDecimal("weight");
                    BigDecimal maximum = dy.getBigDecimal("maximum");
                    BigDecimal product =
                            weight.multiply(maximum).divide(BigDecimal.valueOf(100L));
                    sum += product.doubleValue();
                }
            }
        }
        // Select indicators add nothing when there are no option rows at all. An indicator without
        // options adds nothing and, for method "3", is also not counted in totalNum.
        if (selectList != null && selectList.size() > 0 && indicatorToOption != null
                && indicatorToOption.size() > 0) {
            if (HRStringUtils.equals("2", method) || HRStringUtils.equals("3", method)) {
                for (DynamicObject dy : selectList) {
                    List<DynamicObject> options = indicatorToOption.get(dy.getLong("id"));
                    if (options == null || options.size() <= 0) {
                        continue;
                    }
                    // Only the best option counts, because the sum represents the highest score
                    // that can be reached.
                    double optScore = options.stream()
                            .mapToDouble(option -> option.getBigDecimal("optscore").doubleValue())
                            .max().getAsDouble();
                    sum += optScore;
                    totalNum++;
                }
            } else {
                for (DynamicObject dy : selectList) {
                    List<DynamicObject> options = indicatorToOption.get(dy.getLong("id"));
                    if (options == null || options.size() <= 0) {
                        continue;
                    }
                    double optScore = options.stream()
                            .mapToDouble(option -> option.getBigDecimal("optscore").doubleValue())
                            .max().getAsDouble();
                    BigDecimal weight = dy.getBigDecimal("weight");
                    BigDecimal product = weight.multiply(BigDecimal.valueOf(optScore))
                            .divide(BigDecimal.valueOf(100L));
                    sum += product.doubleValue();
                }
            }
        }
        if (sum == 0.0D) {
            return;
        }
        // Method "3" averages instead of adding. For example, maxima 10 and 20 plus a best option
        // of 6 give 36 / 3 = 12.0. totalNum is non-zero here because a non-zero sum implies at
        // least one counted indicator.
        if (HRStringUtils.equals("3", method)) {
            sum = sum / (totalNum * 1.0d);
        }
        // carrytype "20" rounds up, "30" rounds down, and any other value rounds half up. For
        // example, 87.4 becomes 88, 87 and 87.
        String carryType = entity.getString("carrytype");
        int total = 0;
        if (HRStringUtils.equals("20", carryType)) {
            total = (int) Math.ceil(sum);
        } else if (HRStringUtils.equals("30", carryType)) {
            total = (int) Math.floor(sum);
        } else {
            total = (int) Math.round(sum);
        }
        LOG.info("checkScore score: {}, sum: {}", score, sum);
        // A total above the configured score fails with note type 2 and offers no callback. The
        // message asks the user whether to continue.
        if (total > score) {
            msg.setPass(Boolean.FALSE);
            msg.setNoteType(2);
            String message = String.format(ResManager.loadKDString(
                    "当前总分%1$s，超过了总分%2$s，确定继续？", "IndicatorCheckHelper_14", "hrmp-bes-business",
                    new Object[0]), total, score);
            msg.getMsgList().add(message);
        } else if (total < score) {
            msg.setPass(Boolean.FALSE);
            msg.setNoteType(2);
            String message = String.format(ResManager.loadKDString(
                    "当前总分%1$s，不满足总分%2$s，确认修改总分为%3$s？", "IndicatorCheckHelper_15",
                    "hrmp-bes-business", new Object[0]), total, score, total);
            msg.getMsgList().add(message);
            Map<String, Object> map = new HashMap<>(16);
            map.put("score", total);
            msg.setCallBackFunParam(map);
            // The intersection cast makes the lambda's runtime class implement Serializable. The
            // callback writes the parameter into the entity's score and the overall entry's
            // maximum, and returns the same entity.
            KdBiFunction<DynamicObject, Map<String, Object>, Object> biFunction =
                    (KdBiFunction<DynamicObject, Map<String, Object>, Object> & Serializable)
                    (dynamicObject, callBackFunParam) -> {
            Object newScore = callBackFunParam.get("score");
            if (newScore != null) {
                dynamicObject.set("score", callBackFunParam.get("score"));
                setScoreIndicator(dynamicObject, callBackFunParam.get("score"));
            }
            return dynamicObject;
            };
            msg.setCallBackFun(biFunction);
        }
    }

    /**
     * Called only from the callback. It looks up the overall entry whose classify is "2", which
     * checkIndicator excluded from its own lists; with no such entry only the score changes.
     */
    private static void setScoreIndicator(DynamicObject dynamicObject, Object score) {
        DynamicObjectCollection entryEntity =
                dynamicObject.getDynamicObjectCollection("indicatorentryentity");
        // Only the first matching entry is used; any further entries with the same codes keep
        // their old maximum.
        Optional<DynamicObject> overAllScore = entryEntity.stream()
                .filter(entry -> "2".equals(entry.getString("areacode"))
                        && HRStringUtils.equals("C", entry.getString("indicatortype"))
                        && HRStringUtils.equals("2", entry.getString("indicatorclassify")))
                .findFirst();
        DynamicObject scoreIndicator = overAllScore.isPresent() ? getScoreDy(entryEntity, overAllScore) : null;
        if (Objects.nonNull(scoreIndicator)) {
            scoreIndicator.set("maximum", score);
        }
    }

    /**
     * Returns the entry in the collection whose id equals the given entry's id. The Optional is
     * read without a presence check, so callers must pass a filled one.
     */
    public static DynamicObject getScoreDy(DynamicObjectCollection entryEntity,
            Optional<DynamicObject> overAllScore) {
        for (int index = 0; index < entryEntity.size(); index++) {
            Long entryId = entryEntity.get(index).getLong("id");
            if (entryId.equals(overAllScore.get().getLong("id"))) {
                return entryEntity.get(index);
            }
        }
        // When no id matches, a new DynamicObject is returned instead of null. The value set on it
        // then never reaches the entity.
        return new DynamicObject();
    }

    /**
     * The check is exact. compareTo ignores scale, so 100, 100.0 and 100.00 all pass, while 99.99
     * fails with note type 0.
     */
    private static void checkScoreWight(List<DynamicObject> scoreList, CheckValidateMsg msg) {
        if (scoreList == null || scoreList.size() == 0) {
            return;
        }
        BigDecimal sum = scoreList.stream().map(dy -> dy.getBigDecimal("weight"))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        LOG.info("checkScoreWight sum: {}", sum);
        BigDecimal targetValue = BigDecimal.valueOf(100.0);
        if (sum.compareTo(targetValue) != 0) {
            msg.setPass(Boolean.FALSE);
            msg.setNoteType(0);
            String message = ResManager.loadKDString("指标权重之和需要为100%。",
                    "IndicatorCheckHelper_13", "hrmp-bes-business", new Object[0]);
            msg.getMsgList().add(message);
        }
    }

    /**
     * Builds one message per indicator listing every broken rule. accuracy is the scale used to
     * print the bounds.
     */
    private static void checkNumberIndicatorLegal(List<DynamicObject> numberList,
            CheckValidateMsg msg, int accuracy) {
        for (DynamicObject dy : numberList) {
            List<String> contentList = new ArrayList<>(10);
            BigDecimal maximum = dy.getBigDecimal("maximum");
            BigDecimal minimum = dy.getBigDecimal("minimum");
            BigDecimal scoreBelow = dy.getBigDecimal("needresscorebelow");
            BigDecimal scoreHigh = dy.getBigDecimal("needresscorehigh");
            LOG.info("checkNumberIndicatorLegal max: {}, min: {}, below: {}, high: {}", maximum,
                    minimum, scoreBelow, scoreHigh);
            // Equal bounds also fail, because the maximum must be strictly greater than the
            // minimum.
            boolean maxMinCheck = maximum.compareTo(minimum) <= 0;
            if (maxMinCheck) {
                contentList.add(getFieldMaxMin());
            }
            // The reason thresholds are optional, and their order is checked only when both are
            // filled in.
            boolean reasonScore = scoreBelow != null && scoreHigh != null
                    && scoreHigh.compareTo(scoreBelow) <= 0;
            if (reasonScore) {
                contentList.add(getFieldBelowHigh());
            }
            // The range checks run only after both ordering rules pass, because an inverted range
            // would make every bound message meaningless.
            if (!maxMinCheck && !reasonScore) {
                BigDecimal defaultMum = dy.getBigDecimal("defaultmum");
                if (defaultMum != null
                        && (defaultMum.compareTo(maximum) > 0 || defaultMum.compareTo(minimum) < 0)) {
                    // Bounds are inclusive. For example, with min 0 and max 10, a default of 10
                    // passes and 12 fails. The message prints both bounds at the entity's score
                    // accuracy.
                    String defaultMessage = String.format(
                            ResManager.loadKDString("“默认值”需要在【%1$s - %2$s】之间",
                                    "IndicatorCheckHelper_9", "hrmp-bes-business", new Object[0]),
                            minimum.setScale(accuracy, RoundingMode.HALF_UP).toString(),
                            maximum.setScale(accuracy, RoundingMode.HALF_UP).toString());
                    contentList.add(defaultMessage);
                }
                if (scoreBelow != null
                        && (scoreBelow.compareTo(maximum) > 0 || scoreBelow.compareTo(minimum) < 0)) {
                    String defaultMessage = String.format(
                            ResManager.loadKDString("“需要原因（分值低于）”需要在【%1$s - %2$s】之间",
                                    "IndicatorCheckHelper_10", "hrmp-bes-business", new Object[0]),
                            minimum.setScale(accuracy, RoundingMode.HALF_UP).toString(),
                            maximum.setScale(accuracy, RoundingMode.HALF_UP).toString());
                    contentList.add(defaultMessage);
                }
                if (scoreHigh != null
                        && (scoreHigh.compareTo(maximum) > 0 || scoreHigh.compareTo(minimum) < 0)) {
                    String defaultMessage = String.format(
                            ResManager.loadKDString("“需要原因（分值高于）”需要在【%1$s - %2$s】之间",
                                    "IndicatorCheckHelper_11", "hrmp-bes-business", new Object[0]),
                            minimum.setScale(accuracy, RoundingMode.HALF_UP).toString(),
                            maximum.setScale(accuracy, RoundingMode.HALF_UP).toString());
                    contentList.add(defaultMessage);
                }
            }
            // Every legality failure uses note type 1, the same note type as the must-input
            // failures.
            if (contentList.size() > 0) {
                String message = String.format(getFieldLegal(), dy.getString("indicatorname"),
                        String.join("、", contentList));
                msg.setPass(Boolean.FALSE);
                msg.setNoteType(1);
                msg.getMsgList().add(message);
                LOG.info("checkNumberIndicatorLegal msg: {}", msg);
            }
        }
    }

    /**
     * Checks only presence here. Duplicate option scores are caught later by
     * checkSelectIndicatorLegal.
     */
    private static void checkSelectIndicatorMustInput(List<DynamicObject> selectList,
            CheckValidateMsg msg, Map<Long, List<DynamicObject>> indicatorToOption, String method) {
        for (DynamicObject dy : selectList) {
            List<String> contentList = new ArrayList<>(10);
            // Under calcmethod "1", a weight equal to zero counts as not filled in, since weights
            // must then add up to 100.
            if (HRStringUtils.equals("1", method)) {
                BigDecimal weight = dy.getBigDecimal("weight");
                if (weight.compareTo(BigDecimal.ZERO) == 0) {
                    contentList.add(getFieldWeight());
                }
            }
            // Stops at the first option without a score, so the score label appears at most once
            // per indicator however many options lack a score.
            List<DynamicObject> options = indicatorToOption.get(dy.getLong("id"));
            if (options != null && options.size() > 0) {
                for (DynamicObject option : options) {
                    Object optScore = option.get("optscore");
                    if (optScore == null) {
                        contentList.add(getFieldScore());
                        break;
                    }
                }
            }
            if (contentList.size() > 0) {
                String message = String.format(getFieldIndicator(), dy.getString("indicatorname"),
                        String.join("、", contentList));
                msg.setPass(Boolean.FALSE);
                msg.setNoteType(1);
                msg.getMsgList().add(message);
                LOG.info("checkSelectIndicatorMustInput msg: {}", msg);
            }
        }
    }

    /**
     * Lists every missing field of one numeric indicator in a single message, so one indicator
     * never produces more than one message here.
     */
    private static void checkNumberIndicatorMustInput(List<DynamicObject> numberList,
            CheckValidateMsg msg, String method) {
        for (DynamicObject dy : numberList) {
            List<String> contentList = new ArrayList<>(10);
            if (HRStringUtils.equals("1", method)) {
                BigDecimal weight = dy.getBigDecimal("weight");
                if (weight.compareTo(BigDecimal.ZERO) == 0) {
                    contentList.add(getFieldWeight());
                }
            }
            // Both bounds are required because the later range and sum checks compare and add them
            // without null guards.
            BigDecimal maximum = dy.getBigDecimal("maximum");
            if (maximum == null) {
                contentList.add(getFieldMax());
            }
            Object minimum = dy.get("minimum");
            if (minimum == null) {
                contentList.add(getFieldMin());
            }
            if (contentList.size() > 0) {
                String message = String.format(getFieldIndicator(), dy.getString("indicatorname"),
                        String.join("、", contentList));
                msg.setPass(Boolean.FALSE);
                msg.setNoteType(1);
                msg.getMsgList().add(message);
                LOG.info("checkNumberIndicatorMustInput msg: {}", msg);
            }
        }
    }

    /**
     * Works like checkNumberIndicatorMustInput but never asks for a weight, because overall
     * entries are not part of the weight sum.
     */
    private static void checkOverAllNumberIndicatorMustInput(List<DynamicObject> numberList,
            CheckValidateMsg msg) {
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
                String message = String.format(getFieldIndicator(), dy.getString("indicatorname"),
                        String.join("、", contentList));
                msg.setPass(Boolean.FALSE);
                msg.setNoteType(1);
                msg.getMsgList().add(message);
                LOG.info("checkNumberIndicatorMustInput msg: {}", msg);
            }
        }
    }
}
