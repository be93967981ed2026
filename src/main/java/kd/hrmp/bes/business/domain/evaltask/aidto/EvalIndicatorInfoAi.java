/*
 * Describes one evaluation indicator as input data. Name, type, option text, range, weight and
 * description are all plain strings. It also carries the owning group's id and name and two int
 * ordering keys. Nothing here parses or checks the strings, so their format is whatever the code
 * filling them writes.
 */
package kd.hrmp.bes.business.domain.evaltask.aidto;

public class EvalIndicatorInfoAi {
    /**
     * 评估维度名称
     */
    String indicatorname;

    /**
     * 维度分组ID
     */
    private Long indicatorGroupId;

    /**
     * 维度分组名称
     */
    private String indicatorGroupName;

    /**
     * 维度所属分组的排序
     */
    private int indicgroupseq;

    /**
     * 维度所属区域的排序
     */
    private int indicAreaSeq;

    /**
     * 评估维度类型
     */
    String indicatortype;

    /**
     * 选择题选项
     */
    String indicatorOptionStr;

    /**
     * 评估维度范围
     */
    String indicatorminmax;

    /**
     * 评估维度权重
     */
    String weight;

    /**
     * 指标描述
     */
    String indicatordescription;

    /**
     * The string fields without the private modifier are package-private and can be set directly
     * from the same package.
     */
    public String getIndicatorname() {
        return indicatorname;
    }

    public void setIndicatorname(String indicatorname) {
        this.indicatorname = indicatorname;
    }

    /**
     * Returns 0 when the order was never set, so an unset order cannot be told apart from a real
     * order of 0.
     */
    public int getIndicgroupseq() {
        return indicgroupseq;
    }

    public void setIndicgroupseq(int indicgroupseq) {
        this.indicgroupseq = indicgroupseq;
    }

    public String getIndicatortype() {
        return indicatortype;
    }

    public void setIndicatortype(String indicatortype) {
        this.indicatortype = indicatortype;
    }

    /**
     * The range stays text. No minimum or maximum is parsed or checked in this class.
     */
    public String getIndicatorminmax() {
        return indicatorminmax;
    }

    public void setIndicatorminmax(String indicatorminmax) {
        this.indicatorminmax = indicatorminmax;
    }

    /**
     * The weight is a string, so no numeric scale, rounding or sum check applies here.
     */
    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getIndicatordescription() {
        return indicatordescription;
    }

    public void setIndicatordescription(String indicatordescription) {
        this.indicatordescription = indicatordescription;
    }

    /**
     * The group id is a boxed Long and may be null, unlike the two int ordering fields.
     */
    public Long getIndicatorGroupId() {
        return indicatorGroupId;
    }

    public void setIndicatorGroupId(Long indicatorGroupId) {
        this.indicatorGroupId = indicatorGroupId;
    }

    public String getIndicatorGroupName() {
        return indicatorGroupName;
    }

    public void setIndicatorGroupName(String indicatorGroupName) {
        this.indicatorGroupName = indicatorGroupName;
    }

    public String getIndicatorOptionStr() {
        return indicatorOptionStr;
    }

    public void setIndicatorOptionStr(String indicatorOptionStr) {
        this.indicatorOptionStr = indicatorOptionStr;
    }

    public int getIndicAreaSeq() {
        return indicAreaSeq;
    }

    public void setIndicAreaSeq(int indicAreaSeq) {
        this.indicAreaSeq = indicAreaSeq;
    }
}
