/*
 * Carries one group's scoring result: id, name, per-indicator results and a text summary. It also
 * has the same two ordering fields, group-in-area and area order, that EvalGroupInfoAi has.
 */
package kd.hrmp.bes.business.domain.evaltask.aidto;

import java.util.List;

public class EvalGroupScoreAi {
    /**
     * 分组ID
     */
    private Long groupId;

    /**
     * 分组名称
     */
    private String groupName;


    /**
     * 维度列表
     */
    private List<EvalIndicatorResultAi> indicatorScores;

    /**
     * 分组得分情况：描述情况
     */
    private String groupScoreInfo;

    /**
     * Package-private primitive int, so it is 0 until set and is reachable directly within the
     * package.
     */
    int groupAreaSeq; // 分组顺序


    int areaSeq; // 区域顺序


    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<EvalIndicatorResultAi> getIndicatorScores() {
        return indicatorScores;
    }

    /**
     * Kept by reference. groupScoreInfo is set separately and is not derived from this list
     * anywhere here.
     */
    public void setIndicatorScores(List<EvalIndicatorResultAi> indicatorScores) {
        this.indicatorScores = indicatorScores;
    }

    public int getGroupAreaSeq() {
        return groupAreaSeq;
    }

    public void setGroupAreaSeq(int groupAreaSeq) {
        this.groupAreaSeq = groupAreaSeq;
    }

    public String getGroupScoreInfo() {
        return groupScoreInfo;
    }

    public void setGroupScoreInfo(String groupScoreInfo) {
        this.groupScoreInfo = groupScoreInfo;
    }

    public int getAreaSeq() {
        return areaSeq;
    }

    public void setAreaSeq(int areaSeq) {
        this.areaSeq = areaSeq;
    }
}
