/*
 * One evaluated object of a content on the online form: name, number, status and score.
 */
package kd.hrmp.bes.common.dto;

import java.math.BigDecimal;

public class EvalOnlineObjDTO {

    private Long objId;

    private String objName;

    private String objNumber;

    private String objStatus;

    /**
     * No constructor sets the score, so it stays null until setObjScore is called.
     */
    private BigDecimal objScore;

    /**
     * Every field starts null.
     */
    public EvalOnlineObjDTO() {
    }

    /**
     * The status form: it leaves name, number and score null.
     */
    public EvalOnlineObjDTO(Long objId, String objStatus) {
        this.objId = objId;
        this.objStatus = objStatus;
    }

    /**
     * The descriptive form: it leaves status and score null, so status comes later through
     * setObjStatus.
     */
    public EvalOnlineObjDTO(Long objId, String objName, String objNumber) {
        this.objId = objId;
        this.objName = objName;
        this.objNumber = objNumber;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public String getObjNumber() {
        return objNumber;
    }

    public void setObjNumber(String objNumber) {
        this.objNumber = objNumber;
    }

    public String getObjStatus() {
        return objStatus;
    }

    public void setObjStatus(String objStatus) {
        this.objStatus = objStatus;
    }

    public BigDecimal getObjScore() {
        return objScore;
    }

    public void setObjScore(BigDecimal objScore) {
        this.objScore = objScore;
    }
}
