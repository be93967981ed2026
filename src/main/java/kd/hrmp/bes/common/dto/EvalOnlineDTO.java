/*
 * One evaluation content on the online form, kept as JSON in the page cache: its status, its
 * must-fill tip and its evaluated objects.
 */
package kd.hrmp.bes.common.dto;

import java.util.ArrayList;
import java.util.List;

public class EvalOnlineDTO {

    /**
     * Set by both argument constructors together with contentName.
     */
    private Long contentId;

    private String contentName;

    /**
     * Left null by the no-argument and two-argument constructors, so readers must allow for a
     * missing status.
     */
    private String contentStatus;

    /**
     * Null until setMustFillInfo is called; no constructor sets it.
     */
    private String mustFillInfo;

    /**
     * Starts empty so objects can be appended through getObjDTOList. setObjDTOList stores the
     * given list itself rather than copying it.
     */
    private List<EvalOnlineObjDTO> objDTOList = new ArrayList<>(10);

    /**
     * Leaves every field null except the empty object list.
     */
    public EvalOnlineDTO() {
    }

    public EvalOnlineDTO(Long contentId, String contentName) {
        this.contentId = contentId;
        this.contentName = contentName;
    }

    public EvalOnlineDTO(Long contentId, String contentName, String contentStatus) {
        this.contentId = contentId;
        this.contentName = contentName;
        this.contentStatus = contentStatus;
    }

    public Long getContentId() {
        return contentId;
    }

    public void setContentId(Long contentId) {
        this.contentId = contentId;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public String getContentStatus() {
        return contentStatus;
    }

    public void setContentStatus(String contentStatus) {
        this.contentStatus = contentStatus;
    }

    public String getMustFillInfo() {
        return mustFillInfo;
    }

    public void setMustFillInfo(String mustFillInfo) {
        this.mustFillInfo = mustFillInfo;
    }

    public List<EvalOnlineObjDTO> getObjDTOList() {
        return objDTOList;
    }

    public void setObjDTOList(List<EvalOnlineObjDTO> objDTOList) {
        this.objDTOList = objDTOList;
    }
}
