/*
 * The data a caller reads once from other services before subtasks are generated and hands to the
 * generators: the evaluators' employee ids mapped to their platform user ids, and employee
 * information keyed by employee id. The caller fills it; the anonymous adjustment path passes
 * none.
 */
package kd.hrmp.bes.business.domain.evalsubtask.strategy;

import java.util.Map;

/**
 * 评估任务 依赖的数据库数据
 */
public class EvalTaskDependOnDbData {

    /**
     * 员工id -> 用户id
     */
    private Map<Long, Long> employeeUserIdMap;

    /**
     * 员工id -> 员工信息
     */
    private Map<Long, Map<String, Object>> employeeInfoMap;

    public Map<Long, Long> getEmployeeUserIdMap() {
        return employeeUserIdMap;
    }

    public void setEmployeeUserIdMap(Map<Long, Long> employeeUserIdMap) {
        this.employeeUserIdMap = employeeUserIdMap;
    }

    public Map<Long, Map<String, Object>> getEmployeeInfoMap() {
        return employeeInfoMap;
    }

    public void setEmployeeInfoMap(Map<Long, Map<String, Object>> employeeInfoMap) {
        this.employeeInfoMap = employeeInfoMap;
    }
}
