/*
 * Input bean for one evaluator function call, holding the task and content ids, the eval body and
 * function records, and the object ids passed to the function. GetEvaluatorFunImpl builds the
 * executable from the function record, passes the id set as its arguments and uses the body's "id"
 * as the result key.
 */
package kd.hrmp.bes.business.domain.hrcsfun.bo;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;

/**
 *desc::提供给hrcs的函数输入 bo 类，用于封装函数入参
 */
public class GetEvaluatorParam implements Serializable {

    private static final long serialVersionUID = 1L;


    private Long evalTaskId;
    private Long evalContentId;
    private DynamicObject evalBodyDO;
    private DynamicObject functionDO;

    /**
     * Held as a Set, so duplicate ids collapse; the getter turns null or empty into an immutable
     * empty set.
     */
    private Set<Long> evalObjIdList;

    public GetEvaluatorParam() {
    }

    public Long getEvalTaskId() {
        return evalTaskId;
    }

    public void setEvalTaskId(Long evalTaskId) {
        this.evalTaskId = evalTaskId;
    }

    public Long getEvalContentId() {
        return evalContentId;
    }

    public void setEvalContentId(Long evalContentId) {
        this.evalContentId = evalContentId;
    }

    public Set<Long> getEvalObjIdList() {
        return CollectionUtils.isEmpty(evalObjIdList) ? Collections.emptySet() : evalObjIdList;
    }

    public void setEvalObjIdList(Set<Long> evalObjIdList) {
        this.evalObjIdList = evalObjIdList;
    }

    public DynamicObject getEvalBodyDO() {
        return evalBodyDO;
    }

    public void setEvalBodyDO(DynamicObject evalBodyDO) {
        this.evalBodyDO = evalBodyDO;
    }

    public DynamicObject getFunctionDO() {
        return functionDO;
    }

    public void setFunctionDO(DynamicObject functionDO) {
        this.functionDO = functionDO;
    }

    @Override
    public String toString() {
        // Records print only their "id", and a missing record prints as 0, so logging never
        // dereferences a null record.
        return new StringBuilder()
                .append("GetEvaluatorParam{")
                .append("evalTaskId=").append(evalTaskId)
                .append(", evalContentId=").append(evalContentId)
                .append(", evalBodyDO=").append((evalBodyDO == null ? "0" : evalBodyDO.getString("id")))
                .append(", functionDO=").append((functionDO == null ? "0" : functionDO.getString("id")))
                .append(", evalObjIdList=").append(evalObjIdList)
                .append('}')
                .toString();
    }
}
