/*
 * Collects evaluator function output as rows keyed by the pair of object id and eval body id. Each
 * row holds evaluator infos and, after conversion, the matching employee records. addEvaluator
 * merges into an existing row for the same pair or creates a new one. convertEvaluatorId2Dy must
 * run after all rows are added and before getEvaluatorDO or getBody2EvaluatorMap, since only it
 * fills the record lists those methods read.
 */
package kd.hrmp.bes.business.domain.hrcsfun.bo;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.bes.common.dto.evalrel.PersonInfo;

/**
 *desc::提供给hrcs的函数输出 bo 类，通过此封装函数的出参
 */
public class GetEvaluatorResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String errorMsg;
    private Long evalContentId;
    private Long evalTaskId;
    /**
     * Rows are found by a linear search on the id pair, so each lookup costs time proportional to
     * the number of rows.
     */
    private final List<TableMapping> resultDataList = Lists.newArrayListWithExpectedSize(10);

    /**
     * True whenever any row exists, even if fail was also called; an error message alone does not
     * make it false.
     */
    public boolean isSuccess() {
        return !CollectionUtils.isEmpty(resultDataList);
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Long getEvalContentId() {
        return evalContentId;
    }

    public Long getEvalTaskId() {
        return evalTaskId;
    }

    public GetEvaluatorResult() {
    }

    /**
     * Takes the content id first and then the task id, the reverse of the order used by success.
     */
    public GetEvaluatorResult(Long evalContentId, Long evalTaskId) {
        this.evalTaskId = evalTaskId;
        this.evalContentId = evalContentId;
    }

    public void fail(String errorMsg) {
        setErrorMsg(errorMsg);
    }

    public void success(Long evalTaskId, Long evalContentId) {
        this.evalTaskId = evalTaskId;
        this.evalContentId = evalContentId;
    }

    /**
     * Merging appends without removing duplicates; e.g. adding [A] and then [A, B] for the same
     * pair stores [A, A, B], and getEvaluatorInfoList later drops repeats by equals. A new row
     * copies the caller's list, so later changes to that list do not reach the row.
     */
    public void addEvaluator(Long evalObjId, Long evalBodyId, List<InnerEvaluatorInfo> evaluatorInfoList) {
        Optional<TableMapping> tableMappingOptional = this.resultDataList.stream()
                .filter(data -> Objects.equals(evalObjId, data.evalObjId) && Objects.equals(evalBodyId, data.evalBodyId))
                .findFirst();
        if (tableMappingOptional.isPresent()) {
            tableMappingOptional.get().evaluatorInfoList.addAll(evaluatorInfoList);
        } else {
            TableMapping tableMapping = new TableMapping();
            tableMapping.evalObjId = evalObjId;
            tableMapping.evalBodyId = evalBodyId;
            List<InnerEvaluatorInfo> innerEvaluatorInfoList = new ArrayList<>(10);
            innerEvaluatorInfoList.addAll(evaluatorInfoList);
            tableMapping.evaluatorInfoList = innerEvaluatorInfoList;
            this.resultDataList.add(tableMapping);
        }
    }

    /**
     * Returns a new de-duplicated list, or an empty list when no row matches the pair.
     */
    public List<InnerEvaluatorInfo> getEvaluator(Long evalObjId, Long evalBodyId) {
        return this.resultDataList.stream()
                .filter(data -> Objects.equals(evalObjId, data.evalObjId) && Objects.equals(evalBodyId, data.evalBodyId))
                .map(TableMapping::getEvaluatorInfoList).findFirst().orElseGet(Collections::emptyList);
    }

    public List<DynamicObject> getEvaluatorDO(Long evalObjId, Long evalBodyId) {
        return this.resultDataList.stream()
                .filter(data -> Objects.equals(evalObjId, data.evalObjId) && Objects.equals(evalBodyId, data.evalBodyId))
                .map(TableMapping::getEvaluatorDOList).findFirst().orElseGet(Collections::emptyList);
    }

    /**
     * Maps each eval body of one object to its loaded records. A duplicate body would keep the
     * first list, though addEvaluator keeps pairs unique. Unlike getEvaluatorDO, this returns the
     * stored lists without removing repeats.
     */
    public Map<Long, List<DynamicObject>> getBody2EvaluatorMap(Long evalObjId) {
        return this.resultDataList.stream()
                .filter(data -> Objects.equals(data.evalObjId, evalObjId))
                .collect(Collectors.toMap(data -> data.evalBodyId, data -> data.evaluatorDOList, (v1, v2) -> v1));
    }

    /**
     * Loads all evaluator employees in one query by id, then gives each row the loaded records
     * whose "id" is among its own evaluator ids. An id with no stored record is simply absent, and
     * an employee shared by several rows is the same record object in each of them.
     */
    public void convertEvaluatorId2Dy() {
        Object[] innerEvaluatorIdList = this.resultDataList.stream().map(data -> data.evaluatorInfoList)
                .flatMap(Collection::stream).map(PersonInfo::getId).toArray();
        DynamicObject[] employeeDOArr = HRBaseServiceHelper.create("hrpi_employee").loadDynamicObjectArray(innerEvaluatorIdList);

        for (TableMapping tableMapping : this.resultDataList) {
            List<Long> employeeIdList = tableMapping.evaluatorInfoList.stream().map(PersonInfo::getId).collect(Collectors.toList());
            tableMapping.evaluatorDOList = Arrays.stream(employeeDOArr)
                    .filter(employeeDO -> employeeIdList.contains(employeeDO.getLong("id")))
                    .collect(Collectors.toList());
        }
    }

    @Override
    public String toString() {
        return "GetEvaluatorResult{" +
                "success='" + (!CollectionUtils.isEmpty(resultDataList)) + '\'' +
                "errorMsg='" + errorMsg + '\'' +
                ", evalContentId=" + evalContentId +
                ", evalTaskId=" + evalTaskId +
                ", resultDataList=" + resultDataList +
                '}';
    }

    /**
     * One row per pair of object id and eval body id; evaluatorDOList stays null until
     * convertEvaluatorId2Dy runs.
     */
    private static class TableMapping implements Serializable {
        private static final long serialVersionUID = 1L;

        private Long evalObjId;
        private Long evalBodyId;
        private List<InnerEvaluatorInfo> evaluatorInfoList;
        private List<DynamicObject> evaluatorDOList;

        public List<DynamicObject> getEvaluatorDOList() {
            return CollectionUtils.isEmpty(evaluatorDOList) ? Collections.emptyList() : evaluatorDOList.stream().distinct().collect(Collectors.toList());
        }

        public List<InnerEvaluatorInfo> getEvaluatorInfoList() {
            return CollectionUtils.isEmpty(evaluatorInfoList) ? Collections.emptyList() : evaluatorInfoList.stream().distinct().collect(Collectors.toList());
        }

        @Override
        public String toString() {
            // Evaluators print only as distinct ids, which keeps log lines short.
            return new StringBuilder()
                    .append('{')
                    .append("evalObjId=").append(evalObjId)
                    .append(", evalBodyId=").append(evalBodyId)
                    .append(", evaluatorInfoList=").append(evaluatorInfoList == null ? 0 : evaluatorInfoList.stream().map(PersonInfo::getId).distinct().collect(Collectors.toList()))
                    .append('}')
                    .toString();
        }
    }

}
