/*
 * Carries one person's evaluation result: two entry ids, name, employee number, company,
 * department, position, standard position, job, the total score and group results. Its total score
 * and group list use the same types as EvalObjectOrgResultInfoAi. Code that reads scores can
 * therefore treat person and organization results alike, apart from the descriptive fields.
 */
package kd.hrmp.bes.business.domain.evaltask.aidto;

import java.math.BigDecimal;
import java.util.List;

/**
 * 人员考核对象的分析结果（含评估维度分组结果）
 */
public class EvalObjectPersonResultInfoAi {
    /**
     * 被考核人评分情况
     */

    private static final long serialVersionUID = 1L;

    /**
     * 考核对象类型：人员
     */
    private String objType;
    /**
     * perEntryId and objInfoPerEntryId are separate nullable Long ids. Each has its own setter,
     * and neither is derived from the other.
     */
    private Long perEntryId;

    /**
     * 考核对象分录id（objinfoper）
     */
    private Long objInfoPerEntryId;

    /**
     * 被考核人姓名
     */
    private String perName;
    /**
     * 被考核人工号
     */
    private String perNumber;

    /**
     * 被考核人所属公司
     */
    private String perCompany;
    /**
     * 被考核人所属部门
     */
    private String perAdminOrg;
    /**
     * 被考核人所属岗位
     */
    private String perPosition;
    /**
     * 被考核人所属标准岗位
     */
    private String perStdpos;
    /**
     * 被考核人所属职务
     */
    private String perJob;


    /**
     * 总评
     */
    private BigDecimal totalScore;


    /**
     * 评估维度分组
     */
    private List<EvalGroupScoreAi> groups;

    public Long getObjInfoPerEntryId() {
        return objInfoPerEntryId;
    }

    public void setObjInfoPerEntryId(Long objInfoPerEntryId) {
        this.objInfoPerEntryId = objInfoPerEntryId;
    }

    public String getObjType() {
        return objType;
    }

    public void setObjType(String objType) {
        this.objType = objType;
    }

    public String getPerNumber() {
        return perNumber;
    }

    public void setPerNumber(String perNumber) {
        this.perNumber = perNumber;
    }

    public String getPerCompany() {
        return perCompany;
    }

    public void setPerCompany(String perCompany) {
        this.perCompany = perCompany;
    }

    public String getPerAdminOrg() {
        return perAdminOrg;
    }

    public void setPerAdminOrg(String perAdminOrg) {
        this.perAdminOrg = perAdminOrg;
    }

    public String getPerPosition() {
        return perPosition;
    }

    public void setPerPosition(String perPosition) {
        this.perPosition = perPosition;
    }

    public String getPerStdpos() {
        return perStdpos;
    }

    public void setPerStdpos(String perStdpos) {
        this.perStdpos = perStdpos;
    }

    public String getPerJob() {
        return perJob;
    }

    public void setPerJob(String perJob) {
        this.perJob = perJob;
    }

    /**
     * Null until set. BigDecimal keeps the exact scale of the stored total.
     */
    public BigDecimal getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(BigDecimal totalScore) {
        this.totalScore = totalScore;
    }

    public String getPerName() {
        return perName;
    }

    public void setPerName(String perName) {
        this.perName = perName;
    }

    public Long getPerEntryId() {
        return perEntryId;
    }

    public void setPerEntryId(Long perEntryId) {
        this.perEntryId = perEntryId;
    }

    public List<EvalGroupScoreAi> getGroups() {
        return groups;
    }

    /**
     * Stores the given list reference itself. Later changes to that list are visible through
     * getGroups.
     */
    public void setGroups(List<EvalGroupScoreAi> groups) {
        this.groups = groups;
    }
}
