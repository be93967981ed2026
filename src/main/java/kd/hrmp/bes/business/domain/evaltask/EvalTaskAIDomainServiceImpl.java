/*
 * Builds the evaluation results of a task's contents for the AI input text: one
 * EvalObjectResultDtoAi per content, from the task and its content settings (indicators, areas,
 * groups), the tracked object records (totals, group scores, option votes) and the subtasks
 * (evaluators and who has finished). The mode follows from the content: scored or not, with or
 * without comment indicators, indicator groups and a total area. groupSort orders groups,
 * indicators and options by their sequence fields.
 */
package kd.hrmp.bes.business.domain.evaltask;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.EvalSubTaskEntityService;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.track.TrackEvalObjPerEntityService;
import kd.hrmp.bes.business.domain.evalsubtask.ProgressCalcHelper;
import kd.hrmp.bes.business.domain.evaltask.aiInfoHelper.EvalTaskAIHelper;
import kd.hrmp.bes.business.domain.evaltask.aidto.EvalGroupInfoAi;
import kd.hrmp.bes.business.domain.evaltask.aidto.EvalGroupScoreAi;
import kd.hrmp.bes.business.domain.evaltask.aidto.EvalIndicatorInfoAi;
import kd.hrmp.bes.business.domain.evaltask.aidto.EvalIndicatorOptionResultAi;
import kd.hrmp.bes.business.domain.evaltask.aidto.EvalIndicatorResultAi;
import kd.hrmp.bes.business.domain.evaltask.aidto.EvalObjectOrgResultInfoAi;
import kd.hrmp.bes.business.domain.evaltask.aidto.EvalObjectPersonResultInfoAi;
import kd.hrmp.bes.business.domain.evaltask.aidto.EvalObjectResultDtoAi;
import kd.hrmp.bes.common.enums.EvalModeEnum;
import kd.hrmp.bes.common.enums.EvalSubTaskStatusEnum;

/**
 * 评估结果大模型数据查询
 */
public class EvalTaskAIDomainServiceImpl implements IEvalTaskAIDomainService {

    /**
     * Loads the task for queryEvalScoreResult, which walks its contententryentity rows for content
     * settings, indicators, areas and evaluated organisations.
     */
    private static final EvalTaskDomainServiceImpl EVAL_TASK_DOMAIN_SERVICE = new EvalTaskDomainServiceImpl();

    /**
     * Gives the task's tracked object records, remove-marked ones left out, as whole objects,
     * because group scores and option votes sit in their entry collections.
     */
    private static final TrackEvalObjPerEntityService TRACK_EVAL_OBJ_PER_ENTITY_SERVICE = new TrackEvalObjPerEntityService();

    /**
     * Read through queryOriginalList, so subtasks come back as plain rows with only the fields
     * querySubTasks selects.
     */
    private static final EvalSubTaskEntityService EVAL_SUB_TASK_ENTITY_SERVICE = new EvalSubTaskEntityService();

    /**
     * One result per content row of the task whose id is listed, in the task's content order; an
     * empty list when no id is listed.
     */
    @Override
    public List<EvalObjectResultDtoAi> queryEvalScoreResult(Long evalTaskId, List<Long> contentIds) {
        // Capacity follows the requested ids; the early return spares all three queries when
        // nothing is asked for.
        List<EvalObjectResultDtoAi> results = new ArrayList<>(contentIds.size());
        if (contentIds.isEmpty()) {
            return results;
        }
        DynamicObject evalTask = EVAL_TASK_DOMAIN_SERVICE.queryById(evalTaskId);
        // 评估对象跟踪记录、评估子任务，按任务内容分组
        Map<Long, List<DynamicObject>> trackObjsByContent = Arrays.stream(TRACK_EVAL_OBJ_PER_ENTITY_SERVICE.queryByTaskId(evalTaskId))
            .collect(Collectors.groupingBy(dy -> dy.getLong("taskcontentid")));
        // Unlike the tracked records, subtasks are filtered to the listed contents in the query
        // itself.
        Map<Long, List<DynamicObject>> subTasksByContent = querySubTasks(evalTaskId, contentIds).stream()
            .collect(Collectors.groupingBy(dy -> dy.getLong("taskcontentid")));

        // Walking the task's own content rows, not contentIds, fixes the output order to the
        // task's order, drops ids that are not contents of this task and yields one result even if
        // an id is listed twice.
        for (DynamicObject content : evalTask.getDynamicObjectCollection("contententryentity")) {
            long contentId = content.getLong("id");
            if (!contentIds.contains(contentId)) {
                continue;
            }
            EvalObjectResultDtoAi result = new EvalObjectResultDtoAi();
            result.setEvalTaskId(evalTaskId);
            result.setEvalTaskName(evalTask.getString("name"));
            setContentInfo(result, content);
            // A content with no live subtasks gets an empty list, so both evaluator counts come
            // out 0.
            setEvaluatorInfo(result, subTasksByContent.getOrDefault(contentId, Collections.emptyList()));

            // 分组：区域+维度分组，与分组下的维度行一一对应
            List<List<DynamicObject>> groupRows = new ArrayList<>();
            result.setEvalGroupInfo(buildGroupInfos(content, groupRows));
            // "20" marks organisations; any other object type is treated as persons and read from
            // the tracked records.
            if ("20".equals(content.getString("evaledobjtype"))) {
                setOrgResults(result, content);
            } else {
                setPersonResults(result, content, groupRows, trackObjsByContent.getOrDefault(contentId, Collections.emptyList()));
            }
            results.add(result);
        }
        return results;
    }

    /**
     * 先按区域顺序、再按分组顺序排分组；分组内按维度顺序排维度；选项按选项顺序排
     */
    public void groupSort(EvalObjectResultDtoAi evalObjectResult) {
        // Sorts in place; nothing here is sorted by queryEvalScoreResult, so the caller runs this
        // afterwards if order matters.
        List<EvalGroupInfoAi> groupInfos = evalObjectResult.getEvalGroupInfo();
        if (groupInfos != null) {
            groupInfos.sort(Comparator.comparingInt(EvalGroupInfoAi::getAreaSeq).thenComparingInt(EvalGroupInfoAi::getGroupAreaSeq));
            for (EvalGroupInfoAi groupInfo : groupInfos) {
                // Within a group, indicgroupseq alone is already distinct because buildGroupInfos
                // numbers it 1, 2, … per group; the area sequence only breaks ties from other
                // sources.
                sort(groupInfo.getEvalIndicatorInfo(),
                    Comparator.comparingInt(EvalIndicatorInfoAi::getIndicgroupseq).thenComparingInt(EvalIndicatorInfoAi::getIndicAreaSeq));
            }
        }
        if (evalObjectResult.getEvalObjectPersonResult() != null) {
            // Person group scores carry the same area and group sequences as the group infos, so
            // both lists end up in the same order.
            evalObjectResult.getEvalObjectPersonResult().forEach(person -> sortGroupScores(person.getGroups()));
        }
    }

    private static void sortGroupScores(List<EvalGroupScoreAi> groups) {
        if (groups == null) {
            return;
        }
        // Tolerates null lists at every level, since the DTO lists may never have been set.
        groups.sort(Comparator.comparingInt(EvalGroupScoreAi::getAreaSeq).thenComparingInt(EvalGroupScoreAi::getGroupAreaSeq));
        for (EvalGroupScoreAi group : groups) {
            List<EvalIndicatorResultAi> indicatorScores = group.getIndicatorScores();
            sort(indicatorScores,
                Comparator.comparingInt(EvalIndicatorResultAi::getIndicgroupseq).thenComparingInt(EvalIndicatorResultAi::getIndicAreaSeq));
            if (indicatorScores != null) {
                // Options are ordered only by their sequence within the indicator, as stored on
                // the noscoreentry row.
                indicatorScores.forEach(score -> sort(score.getEvalIndicatorOption(),
                    Comparator.comparingInt(EvalIndicatorOptionResultAi::getOptsindicaseq)));
            }
        }
    }

    private static <T> void sort(List<T> list, Comparator<T> comparator) {
        if (list != null) {
            list.sort(comparator);
        }
    }

    /**
     * Keeps live subtasks (removemark false) of this task and the listed contents; the selected
     * fields are exactly those setEvaluatorInfo reads plus taskcontentid for grouping.
     */
    private List<DynamicObject> querySubTasks(Long evalTaskId, List<Long> contentIds) {
        QFilter filter = new QFilter("evaltask.id", QCP.equals, evalTaskId);
        filter.and(new QFilter("taskcontentid", QCP.in, contentIds));
        filter.and(new QFilter("removemark", QCP.equals, Boolean.FALSE));
        return EVAL_SUB_TASK_ENTITY_SERVICE.queryOriginalList(
            "taskcontentid,taskstatus,evalinternalper,evaloutsiderentryid,evaluatoranonentryid,accountanon,evaluatornumber",
            filter.toArray());
    }

    private void setContentInfo(EvalObjectResultDtoAi result, DynamicObject content) {
        result.setEvalContentId(content.getLong("id"));
        result.setEvalContentName(content.getString("contentname"));
        result.setEvalmainbody(content.getString("evalmainbody"));
        result.setIndicatorevaltype(content.getString("indicatorevaltype"));
        result.setScoreaccuracy(content.getInt("scoreaccuracy"));
        result.setCarrytype(content.getString("carrytype"));
        result.setTotalScore(content.getInt("score"));
        result.setEvalObjType(content.getString("evaledobjtype"));
        DynamicObjectCollection indicators = content.getDynamicObjectCollection("indicatorsubentry");
        result.setIndicatorCount(indicators.size());
        // The group count comes from EvalTaskAIHelper; any positive count marks the content as
        // grouped, which feeds the mode choice below.
        int groupCount = EvalTaskAIHelper.getGroupCount(content);
        result.setEvalGroupCount(groupCount);
        result.setIndicatorGroup(groupCount > 0);
        result.setTotalArea(HRStringUtils.equals(content.getString("needtotal"), "1"));
        // 指标评议方式 10：不评分；评语：有 D-评语 类型的维度
        boolean scored = !isNoScore(content);
        // A content counts as having comments as soon as one indicator is of type "D".
        boolean withEval = indicators.stream().anyMatch(indicator -> "D".equals(indicator.getString("indicatortype")));
        result.setEvaModeType(getEvalMode(scored, withEval, result.isIndicatorGroup(), result.isTotalArea()));
    }

    private static boolean isNoScore(DynamicObject content) {
        return "10".equals(content.getString("indicatorevaltype"));
    }

    /**
     * Scored contents ignore totalArea and pick one of four modes; unscored ones pick one of
     * eight. Example: unscored, with comments, no groups, total area →
     * NOSCORE_WITH_EVAL_NO_IND_GROUP_WITH_TOTAL_AREA.
     */
    private static EvalModeEnum getEvalMode(boolean scored, boolean withEval, boolean withGroup, boolean totalArea) {
        if (scored) {
            if (withEval) {
                return withGroup ? EvalModeEnum.SCORE_WITH_EVAL_AND_IND_GROUP : EvalModeEnum.SCORE_WITH_EVAL_NO_IND_GROUP;
            }
            return withGroup ? EvalModeEnum.SCORE_NO_EVAL_WITH_IND_GROUP : EvalModeEnum.SCORE_NO_EVAL_NO_IND_GROUP;
        }
        if (withEval && withGroup) {
            return totalArea ? EvalModeEnum.NOSCORE_WITH_EVAL_AND_IND_GROUP_WITH_TOTAL_AREA
                : EvalModeEnum.NOSCORE_WITH_EVAL_AND_IND_GROUP_WITHOUT_TOTAL_AREA;
        }
        if (withEval) {
            return totalArea ? EvalModeEnum.NOSCORE_WITH_EVAL_NO_IND_GROUP_WITH_TOTAL_AREA
                : EvalModeEnum.NOSCORE_WITH_EVAL_NO_IND_GROUP_WITHOUT_TOTAL_AREA;
        }
        if (withGroup) {
            return totalArea ? EvalModeEnum.NOSCORE_NO_EVAL_WITH_IND_GROUP_WITH_TOTAL_AREA
                : EvalModeEnum.NOSCORE_NO_EVAL_WITH_IND_GROUP_WITHOUT_TOTAL_AREA;
        }
        return totalArea ? EvalModeEnum.NOSCORE_NO_EVAL_NO_IND_GROUP_WITH_TOTAL_AREA
            : EvalModeEnum.NOSCORE_NO_EVAL_NO_IND_GROUP_WITHOUT_TOTAL_AREA;
    }

    /**
     * Evaluators are told apart by their evaluator fields; one has finished when all its subtasks
     * of the content are evaluated or abstained.
     */
    private void setEvaluatorInfo(EvalObjectResultDtoAi result, List<DynamicObject> subTasks) {
        // Insertion order keeps evaluators in first-seen order; the value is true only while every
        // subtask seen for that evaluator is finished.
        Map<String, Boolean> finishedByEvaluator = new LinkedHashMap<>();
        for (DynamicObject subTask : subTasks) {
            // All five evaluator fields joined with "|" form the key, so two subtasks belong to
            // one evaluator only when all five agree.
            String evaluatorKey = subTask.getString("evalinternalper") + "|" + subTask.getString("evaloutsiderentryid") + "|"
                + subTask.getString("evaluatoranonentryid") + "|" + subTask.getString("accountanon") + "|"
                + subTask.getString("evaluatornumber");
            String taskStatus = subTask.getString("taskstatus");
            boolean finished = EvalSubTaskStatusEnum.IS_EVALUATE.getCode().equals(taskStatus)
                || EvalSubTaskStatusEnum.ABSTAIN.getCode().equals(taskStatus);
            // logicalAnd folds the subtasks: with two subtasks, one evaluated and one still open,
            // true && false leaves the evaluator unfinished.
            finishedByEvaluator.merge(evaluatorKey, finished, Boolean::logicalAnd);
        }
        // Evaluator count is the number of distinct keys; the finished count is how many of them
        // stayed true.
        result.setEvaluatorCount(finishedByEvaluator.size());
        result.setEvaluatorZTCount((int) finishedByEvaluator.values().stream().filter(Boolean::booleanValue).count());
    }

    /**
     * One group per area and indicator group (indicators without a group form one group of their
     * area, with no group id), in the order the indicators come; the sequences count from 1 in
     * that order, the area's from its place in areasubentry. groupRows gets the indicator rows of
     * each group at the same index.
     */
    private List<EvalGroupInfoAi> buildGroupInfos(DynamicObject content, List<List<DynamicObject>> groupRows) {
        // Area ids in areasubentry order; an indicator whose area is not in this list gets areaSeq
        // 0 (indexOf -1 plus 1).
        List<Long> areaIds = content.getDynamicObjectCollection("areasubentry").stream()
            .map(area -> area.getLong("id")).collect(Collectors.toList());
        List<EvalGroupInfoAi> groupInfos = new ArrayList<>();
        Map<String, Integer> groupIndexByKey = new HashMap<>();
        Map<Long, Integer> groupNumByArea = new HashMap<>();
        Map<Long, Integer> indicatorNumByArea = new HashMap<>();
        for (DynamicObject indicator : content.getDynamicObjectCollection("indicatorsubentry")) {
            long areaId = indicator.getLong("area");
            long groupId = indicator.getLong("group");
            // Groups are keyed by area and group id together, so the same group id under two areas
            // gives two groups. Example: indicators (area 5, group 7), (5, 0), (5, 7) give groups
            // 5_7 with groupAreaSeq 1 and 5_0 with groupAreaSeq 2; the third indicator joins the
            // first group with indicgroupseq 2 and indicAreaSeq 3.
            int groupIndex = groupIndexByKey.computeIfAbsent(areaId + "_" + groupId, key -> {
                EvalGroupInfoAi newGroup = new EvalGroupInfoAi();
                // Group id 0 means the indicator has no group; the null set here later makes
                // buildGroupScores skip the group score.
                newGroup.setGroupId(groupId == 0 ? null : groupId);
                newGroup.setAreaSeq(areaIds.indexOf(areaId) + 1);
                newGroup.setGroupAreaSeq(groupNumByArea.merge(areaId, 1, Integer::sum));
                newGroup.setEvalIndicatorInfo(new ArrayList<>());
                groupInfos.add(newGroup);
                groupRows.add(new ArrayList<>());
                // groupInfos and groupRows grow together inside this lambda, so the returned index
                // addresses both lists.
                return groupInfos.size() - 1;
            });
            EvalGroupInfoAi groupInfo = groupInfos.get(groupIndex);
            EvalIndicatorInfoAi indicatorInfo = new EvalIndicatorInfoAi();
            indicatorInfo.setIndicatorname(indicator.getString("indicatorname"));
            indicatorInfo.setIndicatortype(indicator.getString("indicatortype"));
            indicatorInfo.setIndicatorGroupId(groupInfo.getGroupId());
            // Taken before the indicator is added, so sequences within a group run 1, 2, 3 in
            // indicator order.
            indicatorInfo.setIndicgroupseq(groupInfo.getEvalIndicatorInfo().size() + 1);
            // Counts across all groups of the area, unlike indicgroupseq.
            indicatorInfo.setIndicAreaSeq(indicatorNumByArea.merge(areaId, 1, Integer::sum));
            indicatorInfo.setWeight(plain(indicator.getBigDecimal("weight")));
            BigDecimal minimum = indicator.getBigDecimal("minimum");
            BigDecimal maximum = indicator.getBigDecimal("maximum");
            // The range text is only set when both bounds exist; toPlainString avoids exponent
            // notation, e.g. 1E+2 prints as "100".
            if (minimum != null && maximum != null) {
                indicatorInfo.setIndicatorminmax(plain(minimum) + "~" + plain(maximum));
            }
            groupInfo.getEvalIndicatorInfo().add(indicatorInfo);
            // Rows are added in the same order as the indicator infos, which buildGroupScores
            // pairs by rowIndex.
            groupRows.get(groupIndex).add(indicator);
        }
        return groupInfos;
    }

    /**
     * Persons come from the tracked object records of the content: totals and group scores when
     * the content is scored, option votes from noscoreentry.
     */
    private void setPersonResults(EvalObjectResultDtoAi result, DynamicObject content, List<List<DynamicObject>> groupRows,
        List<DynamicObject> trackObjs) {
        boolean scored = !isNoScore(content);
        List<EvalObjectPersonResultInfoAi> persons = new ArrayList<>(trackObjs.size());
        for (DynamicObject trackObj : trackObjs) {
            EvalObjectPersonResultInfoAi person = new EvalObjectPersonResultInfoAi();
            person.setObjType(content.getString("evaledobjtype"));
            person.setPerName(text(trackObj.get("pername")));
            person.setPerNumber(trackObj.getString("pernumber"));
            person.setPerCompany(text(trackObj.get("percompany")));
            person.setPerAdminOrg(text(trackObj.get("peradminorg")));
            // Unscored contents leave the total null, so such persons drop out of the average,
            // maximum and minimum below.
            if (scored) {
                person.setTotalScore(trackObj.getBigDecimal("totalscore"));
            }
            person.setGroups(buildGroupScores(result.getEvalGroupInfo(), groupRows, trackObj, scored));
            persons.add(person);
        }
        result.setEvalObjectPersonResult(persons);
        result.setEvalObjCount(persons.size());
        // Names are joined with "、" in the order of the tracked records.
        result.setEvalObjNames(persons.stream().map(EvalObjectPersonResultInfoAi::getPerName).collect(Collectors.joining("、")));

        // 人均分、最高分、最低分（按内容的精度和进位方式）
        List<BigDecimal> totals = persons.stream().map(EvalObjectPersonResultInfoAi::getTotalScore).filter(Objects::nonNull)
            .collect(Collectors.toList());
        // With no totals (unscored content or no records) the average, maximum and minimum stay
        // unset.
        if (!totals.isEmpty()) {
            int scoreAccuracy = content.getInt("scoreaccuracy");
            RoundingMode roundingMode = ProgressCalcHelper.getRoundingMode(content);
            BigDecimal sum = totals.stream().reduce(BigDecimal.ZERO, BigDecimal::add);
            // Divide with an explicit scale and rounding mode so a non-terminating quotient does
            // not throw. Example: totals 80, 85, 90.5, accuracy 1, half up: 255.5 / 3 = 85.1666…
            // gives "85.2".
            result.setAvgScore(sum.divide(new BigDecimal(totals.size()), scoreAccuracy, roundingMode).toPlainString());
            // Max and min compare by value and are then rounded the same way as the average, so
            // 90.55 at accuracy 1 with carry type "30" prints "90.5".
            result.setMaxScoreInAll(Collections.max(totals).setScale(scoreAccuracy, roundingMode).toPlainString());
            result.setMinScoreInAll(Collections.min(totals).setScale(scoreAccuracy, roundingMode).toPlainString());
        }
    }

    private List<EvalGroupScoreAi> buildGroupScores(List<EvalGroupInfoAi> groupInfos, List<List<DynamicObject>> groupRows,
        DynamicObject trackObj, boolean scored) {
        List<EvalGroupScoreAi> groupScores = new ArrayList<>(groupInfos.size());
        // Walks groups by index so each group meets its own indicator rows in groupRows.
        for (int groupIndex = 0; groupIndex < groupInfos.size(); groupIndex++) {
            EvalGroupInfoAi groupInfo = groupInfos.get(groupIndex);
            EvalGroupScoreAi groupScore = new EvalGroupScoreAi();
            groupScore.setGroupId(groupInfo.getGroupId());
            groupScore.setAreaSeq(groupInfo.getAreaSeq());
            groupScore.setGroupAreaSeq(groupInfo.getGroupAreaSeq());
            // Only scored contents with a real group get a group score; the ungrouped indicators
            // of an area get none.
            if (scored && groupInfo.getGroupId() != null) {
                groupScore.setGroupScoreInfo(plain(getGroupScore(trackObj, groupInfo.getGroupId())));
            }
            List<DynamicObject> rows = groupRows.get(groupIndex);
            List<EvalIndicatorResultAi> indicatorScores = new ArrayList<>(rows.size());
            for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
                DynamicObject indicator = rows.get(rowIndex);
                // The indicator info at the same row index carries the sequence numbers
                // buildGroupInfos assigned.
                EvalIndicatorInfoAi indicatorInfo = groupInfo.getEvalIndicatorInfo().get(rowIndex);
                EvalIndicatorResultAi indicatorScore = new EvalIndicatorResultAi();
                indicatorScore.setIndicatorGroupId(groupInfo.getGroupId());
                indicatorScore.setGroupAreaSeq(groupInfo.getGroupAreaSeq());
                indicatorScore.setIndicatorId(indicator.getLong("id"));
                indicatorScore.setIndicgroupseq(indicatorInfo.getIndicgroupseq());
                indicatorScore.setIndicAreaSeq(indicatorInfo.getIndicAreaSeq());
                indicatorScore.setIndicatorName(indicator.getString("indicatorname"));
                indicatorScore.setIndicatorType(getIndicatorTypeCode(indicator.getString("indicatortype")));
                // Option votes are attached whether or not the content is scored; an indicator
                // with no matching noscoreentry rows gets an empty list.
                indicatorScore.setEvalIndicatorOption(getOptionResults(trackObj, indicator.getLong("id")));
                indicatorScores.add(indicatorScore);
            }
            groupScore.setIndicatorScores(indicatorScores);
            groupScores.add(groupScore);
        }
        return groupScores;
    }

    /**
     * The first groupscoreentry row with the group's id wins; null when the record has none, which
     * plain passes on as null.
     */
    private static BigDecimal getGroupScore(DynamicObject trackObj, long groupId) {
        for (DynamicObject groupScoreRow : trackObj.getDynamicObjectCollection("groupscoreentry")) {
            if (groupScoreRow.getLong("groupentryid") == groupId) {
                return groupScoreRow.getBigDecimal("groupscore");
            }
        }
        return null;
    }

    /**
     * 指标类型：C-数值 → 0，A-单选/B-多选 → 1，D-评语 → 2
     */
    private static String getIndicatorTypeCode(String indicatorType) {
        // Maps the indicator type letters to the codes the AI text uses; an unknown type is passed
        // through unchanged.
        if ("C".equals(indicatorType)) {
            return "0";
        }
        if ("A".equals(indicatorType) || "B".equals(indicatorType)) {
            return "1";
        }
        return "D".equals(indicatorType) ? "2" : indicatorType;
    }

    private static List<EvalIndicatorOptionResultAi> getOptionResults(DynamicObject trackObj, long indicatorId) {
        List<EvalIndicatorOptionResultAi> optionResults = new ArrayList<>();
        for (DynamicObject noScoreRow : trackObj.getDynamicObjectCollection("noscoreentry")) {
            // Each indicator scans the whole noscoreentry collection, so cost grows with votes
            // times indicators.
            if (noScoreRow.getLong("indicator") != indicatorId) {
                continue;
            }
            EvalIndicatorOptionResultAi optionResult = new EvalIndicatorOptionResultAi();
            optionResult.setOptname(text(noScoreRow.get("optname")));
            optionResult.setOptsindicaseq(noScoreRow.getInt("optsindicaseq"));
            optionResult.setOptvotes(plain(noScoreRow.getBigDecimal("optvotes")));
            optionResult.setOptratio(plain(noScoreRow.getBigDecimal("optratio")));
            optionResults.add(optionResult);
        }
        return optionResults;
    }

    /**
     * Organisations come from the content's objinfoorgsubentry rows: names and numbers only.
     */
    private void setOrgResults(EvalObjectResultDtoAi result, DynamicObject content) {
        // Organisations are read from the content rows, not from tracked records, so they carry no
        // scores and the average, maximum and minimum are never set for them.
        List<EvalObjectOrgResultInfoAi> orgs = new ArrayList<>();
        for (DynamicObject orgRow : content.getDynamicObjectCollection("objinfoorgsubentry")) {
            EvalObjectOrgResultInfoAi org = new EvalObjectOrgResultInfoAi();
            org.setObjType(content.getString("evaledobjtype"));
            org.setOrgName(text(orgRow.get("orgname")));
            org.setOrgNumber(orgRow.getString("orgnumber"));
            orgs.add(org);
        }
        result.setEvalObjectObjResult(orgs);
        result.setEvalObjCount(orgs.size());
        result.setEvalObjNames(orgs.stream().map(EvalObjectOrgResultInfoAi::getOrgName).collect(Collectors.joining("、")));
    }

    /**
     * Text of a stored value: a referenced base-data object gives its name.
     */
    private static String text(Object value) {
        // A referenced object gives its "name" field; anything else goes through String.valueOf,
        // and null stays null.
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getString("name");
        }
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Null-safe toPlainString used for every decimal put into the result text.
     */
    private static String plain(BigDecimal value) {
        return value == null ? null : value.toPlainString();
    }
}
