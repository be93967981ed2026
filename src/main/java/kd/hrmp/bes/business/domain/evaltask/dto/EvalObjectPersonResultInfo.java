/*
 * Describes one evaluated person's result: identity and placement strings (number, company, admin
 * org, position, standard position, job), a BigDecimal total and a list of EvalGroup entries. It
 * is a mutable bean with plain getters and setters and no validation.
 */
package kd.hrmp.bes.business.domain.evaltask.dto;

import java.math.BigDecimal;
import java.util.List;

/**
 * 评议对象(个人)结果Dto
 *
 */
public class EvalObjectPersonResultInfo {

    private static final long serialVersionUID = 1L;

    private String objType; //评议对象类型

    private String perName;

    private String perNumber; //评议对象员工号

    private String perCompany; //评议对象集团

    private String perAdminOrg; //评议对象行政组织

    private String perPosition;//评议对象任职岗位

    private String perStdpos; //评议对象标准岗位

    private String perJob; //评议对象职务

    /**
     * A BigDecimal here, whereas EvalObjectResultDtoAi keeps its totalScore as an int; nothing in
     * this class sums the groups into it, so it holds whatever the builder set, or null.
     */
    private BigDecimal totalScore; //分组组总分

    /**
     * The setter keeps the caller's list reference instead of copying it, so later edits to that
     * list show through getGroups.
     */
    private List<EvalGroup> groups;//评议分组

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

    public List<EvalGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<EvalGroup> groups) {
        this.groups = groups;
    }
}
