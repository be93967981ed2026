/*
 * Collects one organization's evaluation result. It holds descriptive fields (code, name, type,
 * parent, founding date, company), the total score and the group results. Its group list uses the
 * same EvalGroupScoreAi shape as the person result, so group handling works for both object types.
 */
package kd.hrmp.bes.business.domain.evaltask.aidto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class EvalObjectOrgResultInfoAi implements Serializable {

    /**
     * A fixed serialization id, so Java serialization matches stored and current forms by this
     * constant rather than by a computed one.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 被考核机构评分情况
     */

    /**
     * 考核对象类型：机构
     */
    private String objType;

    /**
     * 机构编码
     */
    private String orgNumber;

    /**
     * 机构名称
     */
    private String orgName;

    /**
     * 机构类型
     */
    private String institutionalType;
    /**
     * 上级机构
     */
    private String parManageOrg;

    /**
     * 成立日期
     */
    private Date registerDate;

    /**
     * 所属公司
     */
    private String subCompany;


    /**
     * 总评
     */
    private BigDecimal totalScore;


    /**
     * 评估维度分组
     */
    private List<EvalGroupScoreAi> groups;



    public String getObjType() {
        return objType;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getInstitutionalType() {
        return institutionalType;
    }

    public void setInstitutionalType(String institutionalType) {
        this.institutionalType = institutionalType;
    }

    public String getParManageOrg() {
        return parManageOrg;
    }

    public void setParManageOrg(String parManageOrg) {
        this.parManageOrg = parManageOrg;
    }

    /**
     * Returns the stored Date object itself. Date is mutable, so a caller that modifies it changes
     * this record.
     */
    public Date getRegisterDate() {
        return registerDate;
    }

    /**
     * Keeps the caller's Date reference without copying.
     */
    public void setRegisterDate(Date registerDate) {
        this.registerDate = registerDate;
    }

    public List<EvalGroupScoreAi> getGroups() {
        return groups;
    }

    /**
     * The list is stored by reference and may be null.
     */
    public void setGroups(List<EvalGroupScoreAi> groups) {
        this.groups = groups;
    }

    public String getSubCompany() {
        return subCompany;
    }

    public void setSubCompany(String subCompany) {
        this.subCompany = subCompany;
    }

    /**
     * BigDecimal keeps the score's exact scale. It is null when no total was set.
     */
    public BigDecimal getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(BigDecimal totalScore) {
        this.totalScore = totalScore;
    }
}
