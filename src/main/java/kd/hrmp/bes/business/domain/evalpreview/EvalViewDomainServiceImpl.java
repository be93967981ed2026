/*
 * The evaluation view's reads of a task (bes_evaltask) that the online checks use: the task with
 * all its contents, a task's contents, a content's indicator groups, its options by indicator and
 * its evaluated objects. Only these operations of EvalViewDomainService are called, so the class
 * does not declare the interface.
 */
package kd.hrmp.bes.business.domain.evalpreview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.business.domain.evaltask.EvalTaskDomainServiceImpl;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 评价数据预览领域服务
 */
public class EvalViewDomainServiceImpl {

    private static final EvalTaskDomainServiceImpl EVAL_TASK_DOMAIN_SERVICE = new EvalTaskDomainServiceImpl();

    /**
     * 根据评估任务id获取评估任务和评估内容的所有数据
     */
    public DynamicObject getEvalTaskWithAllContent(Long taskId) {
        return EVAL_TASK_DOMAIN_SERVICE.queryById(taskId);
    }

    /**
     * 评估任务的评估内容, 按内容id过滤; contentIds 为 null 时返回全部内容
     */
    public List<DynamicObject> getContentByTask(DynamicObject evalTask, List<Long> contentIds) {
        return evalTask.getDynamicObjectCollection("contententryentity").stream()
            .filter(content -> contentIds == null || contentIds.contains(content.getLong("id")))
            .collect(Collectors.toList());
    }

    /**
     * 评估内容的评估项, 按评估项目(group)分组, 保持分录顺序; key 为评估项目id
     */
    public List<Pair<String, List<DynamicObject>>> getEvalIndGroupByContent(DynamicObject content) {
        Map<Long, List<DynamicObject>> indicatorsByGroup = content.getDynamicObjectCollection("indicatorsubentry")
            .stream().collect(Collectors.groupingBy(indicator -> indicator.getLong("group"), LinkedHashMap::new,
                Collectors.toList()));
        List<Pair<String, List<DynamicObject>>> groups = new ArrayList<>(indicatorsByGroup.size());
        indicatorsByGroup.forEach((groupId, indicators) -> groups.add(Pair.of(String.valueOf(groupId), indicators)));
        return groups;
    }

    /**
     * 评估内容的选项, 按评估项分录id分组
     */
    public Map<Long, List<DynamicObject>> getEvalIndOptionByContent(DynamicObject content) {
        return content.getDynamicObjectCollection("optsubentry").stream()
            .collect(Collectors.groupingBy(opt -> opt.getLong("indicator")));
    }

    /**
     * 评估内容的被评价对象分录: 人员(10)或组织(20)
     */
    public List<DynamicObject> getEvalObjByEntryId(DynamicObject item, Map<Long, String> custTitleMap) {
        String evaledObjType = item.getString("evaledobjtype");
        if (HRStringUtils.equals("10", evaledObjType)) {
            return new ArrayList<>(item.getDynamicObjectCollection("objinfopersubentry"));
        }
        if (HRStringUtils.equals("20", evaledObjType)) {
            return new ArrayList<>(item.getDynamicObjectCollection("objinfoorgsubentry"));
        }
        return Collections.emptyList();
    }
}
