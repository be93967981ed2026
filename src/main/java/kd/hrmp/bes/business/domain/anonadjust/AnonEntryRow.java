/*
 * Holds one row of anonymization adjustment detail: the account and password aliases issued to an
 * evaluator, when they were generated, the evaluator's number, the evaluation main body with its
 * sequence, and how many evaluations are done. It is a plain mutable bean with no validation.
 * Jackson writes the generation time in a year-to-second pattern, and the text form leaves out the
 * password alias.
 */
package kd.hrmp.bes.business.domain.anonadjust;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

/**
 * @Description 匿名化调整详情数据
 */
public class AnonEntryRow {

    /**
     * 账号别名
     */
    String accountAnon;

    /**
     * 密码别名
     */
    String passwordAnon;

    /**
     * 生成时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    Date generateTime;

    /**
     * 评价人全员人员编号
     */
    String evaluatorNumber;

    /**
     * 评价主体名称
     */
    String evalMainBody;

    /**
     * 已完成评价次数
     */
    Integer completeEvalNum;

    /**
     * 评价主体序号
     */
    int evalMainBodySeq;

    public String getAccountAnon() {
        return accountAnon;
    }

    public void setAccountAnon(String accountAnon) {
        this.accountAnon = accountAnon;
    }

    public String getPasswordAnon() {
        return passwordAnon;
    }

    public void setPasswordAnon(String passwordAnon) {
        this.passwordAnon = passwordAnon;
    }

    public Date getGenerateTime() {
        return generateTime;
    }

    public void setGenerateTime(Date generateTime) {
        this.generateTime = generateTime;
    }

    public String getEvaluatorNumber() {
        return evaluatorNumber;
    }

    public void setEvaluatorNumber(String evaluatorNumber) {
        this.evaluatorNumber = evaluatorNumber;
    }

    public String getEvalMainBody() {
        return evalMainBody;
    }

    public void setEvalMainBody(String evalMainBody) {
        this.evalMainBody = evalMainBody;
    }

    /**
     * Can return null when unset, because the count is a boxed Integer; evalMainBodySeq is a
     * primitive and reads 0 instead.
     */
    public Integer getCompleteEvalNum() {
        return completeEvalNum;
    }

    public void setCompleteEvalNum(Integer completeEvalNum) {
        this.completeEvalNum = completeEvalNum;
    }

    public int getEvalMainBodySeq() {
        return evalMainBodySeq;
    }

    public void setEvalMainBodySeq(int evalMainBodySeq) {
        this.evalMainBodySeq = evalMainBodySeq;
    }

    @Override
    public String toString() {
        // passwordAnon is not part of this text, so logging a row never prints the password alias.
        return "AnonEntryRow{" +
                "accountAnon='" + accountAnon + '\'' +
                ", generateTime=" + generateTime +
                ", evaluatorNumber='" + evaluatorNumber + '\'' +
                ", evalMainBody='" + evalMainBody + '\'' +
                ", completeEvalNum=" + completeEvalNum +
                ", evalMainBodySeq=" + evalMainBodySeq +
                '}';
    }
}
