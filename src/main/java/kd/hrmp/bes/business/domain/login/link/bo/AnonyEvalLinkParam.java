/*
 * Adds the anonymous-evaluation options to the shared link parameters. genAnonyEvalLink reads
 * isNeedLogin only when hasEvaluator is true, and reads noLoginSetting and evalNum only when no
 * login is needed.
 */
package kd.hrmp.bes.business.domain.login.link.bo;

import javax.validation.constraints.NotNull;

/**
 * 匿名评价参数
 */
public class AnonyEvalLinkParam extends GenEvalLinkParam {
    private static final long serialVersionUID = 1L;
    /**
     * 是否需要登录
     */
    @NotNull
    private Boolean isNeedLogin;
    /**
     * 评价编号
     */
    private String evalNum;
    /**
     * 非登录用户进入方式
     */
    private String noLoginSetting;

    public Boolean getNeedLogin() {
        return isNeedLogin;
    }

    /**
     * Returns this, typed as AnonyEvalLinkParam, so calls can be chained; the other two setters
     * return void.
     */
    public AnonyEvalLinkParam setNeedLogin(Boolean needLogin) {
        isNeedLogin = needLogin;
        return this;
    }

    public String getEvalNum() {
        return evalNum;
    }

    public void setEvalNum(String evalNum) {
        this.evalNum = evalNum;
    }

    public String getNoLoginSetting() {
        return noLoginSetting;
    }

    public void setNoLoginSetting(String noLoginSetting) {
        this.noLoginSetting = noLoginSetting;
    }

    /**
     * Reads the inherited fields directly, so null ids print as null rather than the "0" the
     * getters supply. evalNum, noLoginSetting and loginConfigNumber are not printed; genEvalLink
     * logs this text.
     */
    @Override
    public String toString() {
        return "AnonyEvalLinkParam{" +
                "isNeedLogin=" + isNeedLogin +
                ", evalTaskId='" + evalTaskId + '\'' +
                ", evalContentId='" + evalContentId + '\'' +
                ", evalBodyId='" + evalBodyId + '\'' +
                ", evaluatorId='" + evaluatorId + '\'' +
                ", mobilePage='" + mobilePage + '\'' +
                ", pcPage='" + pcPage + '\'' +
                ", hasEvaluator=" + hasEvaluator +
                ", openFormType='" + openFormType + '\'' +
                ", urlSource='" + urlSource + '\'' +
                '}';
    }
}
