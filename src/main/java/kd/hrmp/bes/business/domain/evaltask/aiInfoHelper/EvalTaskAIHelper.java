/*
 * Counts how many groups an evaluation content record is divided into, reading a DynamicObject
 * that has a total-evaluation flag, an area subentry and an indicator subentry. getGroupCount adds
 * one when there is a total area. It then drops the total area's indicators and collects distinct
 * nonzero group ids for the score area and the open area. Three private lookups supply the area
 * ids by scanning the area subentry for a code; each returns 0 when nothing matches.
 */
package kd.hrmp.bes.business.domain.evaltask.aiInfoHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.bes.common.enums.EvaluationTplAreaEnum;

public class EvalTaskAIHelper {

    /**
     * Returns 0 for a null record. It also returns 0 when neither the score area nor the open area
     * has a grouped indicator, even if the total flag already added one. Example: needtotal "1",
     * score-area groups {5,7} and open-area group {5} give 1 + 2 + 1 = 4, because the two sets are
     * counted separately.
     */
    public static int getGroupCount(DynamicObject eval_content) {

        int count = 0;
        if (eval_content != null) {
            String needTotal = eval_content.getString("needtotal");
            boolean haveTotal = false;
            //①是否有“总评区”
            if (HRStringUtils.equals(needTotal, "1")) {
                count++;
                haveTotal = true;
            }
            //获取考核方案评估维度
            DynamicObjectCollection indicatorEntry = eval_content.getDynamicObjectCollection("indicatorsubentry");
            List<DynamicObject> indicatorList = new ArrayList<>(indicatorEntry.size());
            // The total area is filtered out only when the flag is set. Without the flag every
            // indicator row is kept, including rows that point at a total area.
            if (haveTotal) {
                long totalAreaId = getTotalAreaId(eval_content);
                //已经有总评区不计算总评区的维度分组
                for (DynamicObject indicatorDO : indicatorEntry) {
                    if (totalAreaId != (indicatorDO.getLong("area"))) {
                        indicatorList.add(indicatorDO);
                    }
                }
            } else {
                indicatorList.addAll(indicatorEntry);
            }

            //②是否有“评分区”-有几个维度分组
            Set<Long> scoreAreaGroupIdSet = new HashSet<>(16);
            long scoreAreaId = getScoreAreaId(eval_content);
            //③是否有“自由评区”-有几个维度分组
            Set<Long> openAreaGroupIdSet = new HashSet<>(16);
            long openAreaId = getOpenAreaId(eval_content);
            for (DynamicObject indicatorDO : indicatorList) {
                long indicatorAreaId = (indicatorDO.getLong("area"));
                long indicatorGroupId = indicatorDO.getLong("group");
                // Ungrouped indicators, with group id 0, add nothing to either set.
                if (indicatorGroupId == 0) {
                    continue;
                }
                // The nonzero check stops an absent area, id 0, from matching indicators whose
                // area is also 0. An indicator can land in both sets only if both area ids are
                // equal.
                if (scoreAreaId != 0 && (indicatorAreaId == scoreAreaId)) {
                    scoreAreaGroupIdSet.add(indicatorGroupId);
                }
                if (openAreaId != 0 && (indicatorAreaId == openAreaId)) {
                    openAreaGroupIdSet.add(indicatorGroupId);
                }
            }
            //如果②③的评估维度分组都为空，那么返回的分组为0
            if (scoreAreaGroupIdSet.size() == 0 && openAreaGroupIdSet.size() == 0) {
                return 0;
            }
            count += scoreAreaGroupIdSet.size();
            count += openAreaGroupIdSet.size();
        }
        return count;
    }

    /**
     * If several area rows share the code, the last one wins because the loop keeps overwriting.
     * With no match it returns 0, which getGroupCount treats as no such area.
     */
    private static long getTotalAreaId(DynamicObject evalContentDO) {
        DynamicObjectCollection areaEntry = evalContentDO.getDynamicObjectCollection("areasubentry");
        long totalAreaId = 0L;
        for (DynamicObject areaDO : areaEntry) {
            if (HRStringUtils.equals(areaDO.getString("acode"), EvaluationTplAreaEnum.TOTAL_EVAL.getCode())) {
                totalAreaId = areaDO.getLong("id");
            }
        }
        return totalAreaId;
    }

    /**
     * Same last-match scan as getTotalAreaId, keyed on the score area code.
     */
    private static long getScoreAreaId(DynamicObject evalContentDO) {
        DynamicObjectCollection areaEntry = evalContentDO.getDynamicObjectCollection("areasubentry");
        long scoreAreaId = 0L;
        for (DynamicObject areaDO : areaEntry) {
            if (HRStringUtils.equals(areaDO.getString("acode"), EvaluationTplAreaEnum.SCORE.getCode())) {
                scoreAreaId = areaDO.getLong("id");
            }
        }
        return scoreAreaId;
    }

    /**
     * Same last-match scan, keyed on the open-design area code.
     */
    private static long getOpenAreaId(DynamicObject evalContentDO) {
        DynamicObjectCollection areaEntry = evalContentDO.getDynamicObjectCollection("areasubentry");
        long openAreaId = 0L;
        for (DynamicObject areaDO : areaEntry) {
            if (HRStringUtils.equals(areaDO.getString("acode"), EvaluationTplAreaEnum.OPEN_DESIGN.getCode())) {
                openAreaId = areaDO.getLong("id");
            }
        }
        return openAreaId;
    }
}
