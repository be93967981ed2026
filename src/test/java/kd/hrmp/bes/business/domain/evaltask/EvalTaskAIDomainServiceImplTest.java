package kd.hrmp.bes.business.domain.evaltask;

import static kd.hrmp.bes.business.domain.evaltask.EvalAITestData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.bes.business.domain.evaltask.aidto.EvalGroupScoreAi;
import kd.hrmp.bes.business.domain.evaltask.aidto.EvalObjectResultDtoAi;
import kd.hrmp.bes.common.enums.EvalModeEnum;

class EvalTaskAIDomainServiceImplTest {

    private final EvalTaskAIDomainServiceImpl service = new EvalTaskAIDomainServiceImpl();

    private static long id(DynamicObject row) {
        return row.getLong("id");
    }

    @Test
    void modeFollowsScoringCommentsGroupsAndTotalArea() {
        DynamicObject task = task("模式");
        DynamicObject orgScored = content(task, "机构评议", "20", "0");
        orgScored.set("evaledobjtype", "20");
        indicator(orgScored, "效率", "C", area(orgScored, "0"), 0L);
        orgScored.getDynamicObjectCollection("objinfoorgsubentry").addNew().set("orgname", "研发部");
        orgScored.getDynamicObjectCollection("objinfoorgsubentry").addNew().set("orgname", "市场部");
        DynamicObject commentGroups = content(task, "评语分组", "10", "0");
        DynamicObject area = area(commentGroups, "0");
        indicator(commentGroups, "协作", "A", area, 1L);
        indicator(commentGroups, "建议", "D", area, 0L);
        DynamicObject groupsTotal = content(task, "分组总评", "10", "1");
        indicator(groupsTotal, "协作", "B", area(groupsTotal, "0"), 1L);
        indicator(groupsTotal, "总评", "A", area(groupsTotal, "2"), 0L);
        DynamicObject notAsked = content(task, "未查询", "20", "0");
        long taskId = save(task);

        List<EvalObjectResultDtoAi> results = service.queryEvalScoreResult(taskId,
            Arrays.asList(id(groupsTotal), id(orgScored), id(commentGroups)));

        assertEquals(Arrays.asList(EvalModeEnum.SCORE_NO_EVAL_NO_IND_GROUP,
                EvalModeEnum.NOSCORE_WITH_EVAL_AND_IND_GROUP_WITHOUT_TOTAL_AREA,
                EvalModeEnum.NOSCORE_NO_EVAL_WITH_IND_GROUP_WITH_TOTAL_AREA),
            results.stream().map(EvalObjectResultDtoAi::getEvaModeType).collect(Collectors.toList()));
        assertTrue(results.stream().noneMatch(result -> result.getEvalContentId() == id(notAsked)));
        assertEquals("研发部、市场部", results.get(0).getEvalObjNames());
        assertEquals(2, results.get(2).getEvalGroupCount());
    }

    @Test
    void queryEvalScoreResultGivesNothingForNoIdsOrMissingTask() {
        DynamicObject task = task("空");
        DynamicObject content = content(task, "内容", "20", "0");
        long taskId = save(task);
        assertTrue(service.queryEvalScoreResult(taskId, Collections.emptyList()).isEmpty());
        new HRBaseServiceHelper("bes_evaltask").delete(new Object[] {taskId});
        assertTrue(service.queryEvalScoreResult(taskId, Collections.singletonList(id(content))).isEmpty());
    }

    @Test
    void summaryScoresFollowCarryTypeAndEvaluatorsFinishWithAllSubtasks() {
        DynamicObject task = task("汇总");
        DynamicObject content = content(task, "业绩", "20", "0");
        content.set("carrytype", "30");
        indicator(content, "业绩", "C", area(content, "0"), 1L);
        long taskId = save(task);
        saveTracks(track(taskId, content, "甲", "85.5"), track(taskId, content, "乙", "72"));
        subTask(taskId, content, 1L, "C");
        subTask(taskId, content, 1L, "C");
        subTask(taskId, content, 2L, "C");
        subTask(taskId, content, 2L, "A");
        subTask(taskId, content, 3L, "D");

        EvalObjectResultDtoAi result = service.queryEvalScoreResult(taskId, Collections.singletonList(id(content))).get(0);

        assertEquals("78.7", result.getAvgScore());
        assertEquals("85.5", result.getMaxScoreInAll());
        assertEquals("72.0", result.getMinScoreInAll());
        assertEquals(3, result.getEvaluatorCount());
        assertEquals(2, result.getEvaluatorZTCount());
    }

    @Test
    void groupsIndicatorsAndOptionsComeSortedByAreaGroupAndSequence() {
        DynamicObject task = task("排序");
        DynamicObject content = content(task, "能力", "10", "0");
        DynamicObject scoreArea = area(content, "0");
        DynamicObject openArea = area(content, "1");
        indicator(content, "开放", "A", openArea, 3L);
        DynamicObject first = indicator(content, "甲", "A", scoreArea, 1L);
        indicator(content, "乙", "A", scoreArea, 2L);
        long taskId = save(task);
        DynamicObject track = track(taskId, content, "丙", null);
        votes(track, first, "一般", 2, "1", "0.5");
        votes(track, first, "优秀", 1, "1", "0.5");
        saveTracks(track);

        EvalObjectResultDtoAi result = service.queryEvalScoreResult(taskId, Collections.singletonList(id(content))).get(0);
        service.groupSort(result);

        assertEquals(Arrays.asList("甲", "乙", "开放"), result.getEvalGroupInfo().stream()
            .map(group -> group.getEvalIndicatorInfo().get(0).getIndicatorname()).collect(Collectors.toList()));
        List<EvalGroupScoreAi> groups = result.getEvalObjectPersonResult().get(0).getGroups();
        assertEquals(Arrays.asList(1L, 2L, 3L), groups.stream().map(EvalGroupScoreAi::getGroupId).collect(Collectors.toList()));
        assertEquals(Arrays.asList("优秀", "一般"), groups.get(0).getIndicatorScores().get(0).getEvalIndicatorOption().stream()
            .map(option -> option.getOptname()).collect(Collectors.toList()));
    }
}
