/*
 * Carries the detail of one evaluation main body in an anonymization adjustment: its name as a
 * String and as an arbitrary object, its weight, participant count, description and sequence
 * number. It has plain getters and setters, with no checks or defaults beyond Java's own.
 */
package kd.hrmp.bes.business.domain.anonadjust;

import java.math.BigDecimal;

/**
 * @Description 匿名化主体详情数据
 */
public class AnonMainBody {

    /**
     * 评价主体名称
     */
    String mainBodyName;

    /**
     * 评价主体名称(对象)
     */
    Object objMainBodyName;

    /**
     * 权重
     */
    BigDecimal weight;

    /**
     * 评价人员/参与人数
     */
    int participantNum;

    /**
     * 描述
     */
    Object desc;

    /**
     * 评价主体序号
     */
    int evalMainBodySeq;

    /**
     * Null until set; no range is enforced on the weight.
     */
    public BigDecimal getWeight() {
        return weight;
    }

    public void setWeight(BigDecimal weight) {
        this.weight = weight;
    }

    public String getMainBodyName() {
        return mainBodyName;
    }

    public void setMainBodyName(String mainBodyName) {
        this.mainBodyName = mainBodyName;
    }

    /**
     * Kept apart from mainBodyName; setting one never updates the other.
     */
    public Object getObjMainBodyName() {
        return objMainBodyName;
    }

    public void setObjMainBodyName(Object objMainBodyName) {
        this.objMainBodyName = objMainBodyName;
    }

    public int getParticipantNum() {
        return participantNum;
    }

    public void setParticipantNum(int participantNum) {
        this.participantNum = participantNum;
    }

    public Object getDesc() {
        return desc;
    }

    public void setDesc(Object desc) {
        this.desc = desc;
    }

    public int getEvalMainBodySeq() {
        return evalMainBodySeq;
    }

    public void setEvalMainBodySeq(int evalMainBodySeq) {
        this.evalMainBodySeq = evalMainBodySeq;
    }
}
