/*
 * Describes one indicator group as AI input. It holds the group id, name, description and
 * indicator list, plus two int ordering keys: the group's place within its area and the area's own
 * place.
 */
package kd.hrmp.bes.business.domain.evaltask.aidto;

import java.util.List;

public class EvalGroupInfoAi {
    private Long groupId;
    /**
     * Every field except groupId is package-private, so same-package code can read or write them
     * without the accessors.
     */
    String groupName;
    /**
     * Both sequence fields are primitive ints, so they read 0 when never set and cannot be null.
     */
    int groupAreaSeq; // 分组顺序
    int areaSeq;      // 区域顺序
    String groupdescription;
    List<EvalIndicatorInfoAi> evalIndicatorInfo;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupdescription() {
        return groupdescription;
    }

    public void setGroupdescription(String groupdescription) {
        this.groupdescription = groupdescription;
    }

    public List<EvalIndicatorInfoAi> getEvalIndicatorInfo() {
        return evalIndicatorInfo;
    }

    /**
     * Stores the caller's list reference directly. Changes made to that list afterwards show up
     * here.
     */
    public void setEvalIndicatorInfo(List<EvalIndicatorInfoAi> evalIndicatorInfo) {
        this.evalIndicatorInfo = evalIndicatorInfo;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public int getGroupAreaSeq() {
        return groupAreaSeq;
    }

    public void setGroupAreaSeq(int groupAreaSeq) {
        this.groupAreaSeq = groupAreaSeq;
    }

    public int getAreaSeq() {
        return areaSeq;
    }

    public void setAreaSeq(int areaSeq) {
        this.areaSeq = areaSeq;
    }
}
