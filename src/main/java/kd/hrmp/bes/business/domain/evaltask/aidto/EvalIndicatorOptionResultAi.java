/*
 * Holds the outcome of one choice option: id, label, ratio, vote count, a reason text, an ordering
 * key and an options string. Ratio and votes are both strings, so nothing here ties the ratio to
 * the vote count or checks that it is a valid share.
 */
package kd.hrmp.bes.business.domain.evaltask.aidto;

public class EvalIndicatorOptionResultAi {
    /**
     * 选项Id
     */
    private Long optId;

    /**
     * 具体选项
     */
    private String optname;
    /**
     * 选项比例
     */
    private String optratio;
    /**
     * 选项票数
     */
    private String optvotes;
    /**
     * 选项描述
     */
    private String indicatorReason;

    /**
     * 选项排序
     */
    private int optsindicaseq;

    /**
     * 选项字符串
     */
    private String indicatorOptionStr;

    /**
     * Boxed Long, so null until set.
     */
    public Long getOptId() {
        return optId;
    }

    public void setOptId(Long optId) {
        this.optId = optId;
    }

    public String getIndicatorOptionStr() {
        return indicatorOptionStr;
    }

    public void setIndicatorOptionStr(String indicatorOptionStr) {
        this.indicatorOptionStr = indicatorOptionStr;
    }

    public String getOptname() {
        return optname;
    }

    public void setOptname(String optname) {
        this.optname = optname;
    }

    /**
     * Returned exactly as stored. Any percent sign or decimal format comes from whoever set it.
     */
    public String getOptratio() {
        return optratio;
    }

    public void setOptratio(String optratio) {
        this.optratio = optratio;
    }

    public String getOptvotes() {
        return optvotes;
    }

    public void setOptvotes(String optvotes) {
        this.optvotes = optvotes;
    }

    public String getIndicatorReason() {
        return indicatorReason;
    }

    public void setIndicatorReason(String indicatorReason) {
        this.indicatorReason = indicatorReason;
    }

    /**
     * Primitive int, 0 when never set.
     */
    public int getOptsindicaseq() {
        return optsindicaseq;
    }

    public void setOptsindicaseq(int optsindicaseq) {
        this.optsindicaseq = optsindicaseq;
    }
}
