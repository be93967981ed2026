/*
 * Holds the link parameters shared by real-name and anonymous links. EvalLinkService picks its
 * path by this type and passes the object whole to LoginBizParamDomainService. Several getters
 * substitute defaults so that template arguments are not null: ids fall back to "0", and the
 * content id is forced to "0" for URL source "1". The setters return this typed as
 * GenEvalLinkParam, so a chain that starts here loses the subclass type.
 */
package kd.hrmp.bes.business.domain.login.link.bo;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 生成评价链接bo
 */
public abstract class GenEvalLinkParam implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 评价任务id
     */
    protected String evalTaskId;


    /**
     * 评价内容id
     */
    protected String evalContentId;

    /**
     * 评价体id
     */
    protected String evalBodyId;

    /**
     * 评价人id
     */
    protected String evaluatorId;

    /**
     * 移动端页面id
     */
    @NotNull
    protected String mobilePage;

    /**
     * pc页面id
     */
    @NotNull
    protected String pcPage;

    /**
     * 是否有评价人
     */
    @NotNull
    protected Boolean hasEvaluator;

    /**
     * 打开表单的终端
     */
    protected String openFormType;

    /**
     * url来源
     */
    protected String urlSource;

    /**
     * 登录配置编码
     */
    protected String loginConfigNumber;

    public String getLoginConfigNumber() {
        return loginConfigNumber;
    }

    public void setLoginConfigNumber(String loginConfigNumber) {
        this.loginConfigNumber = loginConfigNumber;
    }

    public String getUrlSource() {
        return urlSource;
    }

    public void setUrlSource(String urlSource) {
        this.urlSource = urlSource;
    }

    public String getOpenFormType() {
        return openFormType;
    }

    public GenEvalLinkParam setOpenFormType(String openFormType) {
        this.openFormType = openFormType;
        return this;
    }

    /**
     * May be null: the real-name path treats null as false, while the anonymous path rejects it.
     */
    public Boolean getHasEvaluator() {
        return hasEvaluator;
    }

    public GenEvalLinkParam setHasEvaluator(Boolean hasEvaluator) {
        this.hasEvaluator = hasEvaluator;
        return this;
    }

    /**
     * A null task id reads as "0"; the shortening calls pass this value on as the task id.
     */
    public String getEvalTaskId() {
        return evalTaskId != null ? evalTaskId : "0";
    }

    public GenEvalLinkParam setEvalTaskId(String evalTaskId) {
        this.evalTaskId = evalTaskId;
        return this;
    }

    public String getEvalContentId() {
        // For example, urlSource "1" with evalContentId "42" still returns "0". For any other
        // source the stored value is returned, even if it is null.
        if (HRStringUtils.equals(urlSource, "1")) {
            return "0";
        } else {
            return evalContentId;
        }
    }

    public GenEvalLinkParam setEvalContentId(String evalContentId) {
        this.evalContentId = evalContentId;
        return this;
    }

    public String getEvalBodyId() {
        return evalBodyId != null ? evalBodyId : "0";
    }

    public GenEvalLinkParam setEvalBodyId(String evalBodyId) {
        this.evalBodyId = evalBodyId;
        return this;
    }

    public String getEvaluatorId() {
        // Null reads as "0", so a SYSTEM_OUT login link built without an evaluator id carries
        // bizUserId=0.
        return evaluatorId == null ? "0" : evaluatorId;
    }

    public GenEvalLinkParam setEvaluatorId(String evaluatorId) {
        this.evaluatorId = evaluatorId;
        return this;
    }

    /**
     * Returned as is, possibly null; anonymous links always use this page, never pcPage.
     */
    public String getMobilePage() {
        return mobilePage;
    }

    public GenEvalLinkParam setMobilePage(String mobilePage) {
        this.mobilePage = mobilePage;
        return this;
    }

    public String getPcPage() {
        return pcPage;
    }

    public GenEvalLinkParam setPcPage(String pcPage) {
        this.pcPage = pcPage;
        return this;
    }

}
