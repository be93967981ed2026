/*
 * Gives an overview of one evaluation task's results for one evaluation content, holding the task
 * and content ids and names, the object type, and per-object results in a person list or an org
 * list. It carries the same identifying fields and result lists as EvalObjectResultDtoAi, but
 * without the counts, scoring settings and summary scores. Its lists hold
 * EvalObjectPersonResultInfo and EvalObjectOrgResultInfo rather than the Ai types.
 */
package kd.hrmp.bes.business.domain.evaltask.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 评议对象结果总览Dto
 *
 */
public class EvalObjectResultDto implements Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * Package-private, so same-package code can assign it directly; as a Long, it stays null until
     * set.
     */
    Long evalTaskId;

    private String evalTaskName;

    private Long evalContentId;

    private String evalContentName;

    private String evalObjType;

    /**
     * Either list may be null if never set, and the setters store the caller's reference rather
     * than a copy.
     */
    private List<EvalObjectPersonResultInfo> evalObjectPersonResult;
    private List<EvalObjectOrgResultInfo> evalObjectObjResult;

    public Long getEvalTaskId() {
        return this.evalTaskId;
    }

    public void setEvalTaskId(Long evalTaskId) {
        this.evalTaskId = evalTaskId;
    }

    public String getEvalTaskName() {
        return this.evalTaskName;
    }

    public void setEvalTaskName(String evalTaskName) {
        this.evalTaskName = evalTaskName;
    }

    public Long getEvalContentId() {
        return this.evalContentId;
    }

    public void setEvalContentId(Long evalContentId) {
        this.evalContentId = evalContentId;
    }

    public String getEvalContentName() {
        return this.evalContentName;
    }

    public void setEvalContentName(String evalContentName) {
        this.evalContentName = evalContentName;
    }

    public String getEvalObjType() {
        return this.evalObjType;
    }

    public void setEvalObjType(String evalObjType) {
        this.evalObjType = evalObjType;
    }

    public List<EvalObjectPersonResultInfo> getEvalObjectPersonResult() {
        return evalObjectPersonResult;
    }

    public void setEvalObjectPersonResult(List<EvalObjectPersonResultInfo> evalObjectPersonResult) {
        this.evalObjectPersonResult = evalObjectPersonResult;
    }

    public List<EvalObjectOrgResultInfo> getEvalObjectObjResult() {
        return evalObjectObjResult;
    }

    public void setEvalObjectObjResult(List<EvalObjectOrgResultInfo> evalObjectObjResult) {
        this.evalObjectObjResult = evalObjectObjResult;
    }
}
