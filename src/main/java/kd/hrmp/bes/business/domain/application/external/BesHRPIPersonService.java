/*
 * Calls hrpi person services for job assignments, contact fields, employees, user ids and direct
 * superiors, and casts each reply to the expected collection. listPrimaryEmpposorgrels sits on top
 * of the assignment query and reduces the list to one assignment per employee. The two user-id
 * lookups only build a one-key map naming the id type and pass it to getUserIdByPersonInfo, which
 * logs its input and output.
 */
package kd.hrmp.bes.business.domain.application.external;

import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * @Description HRPI对外接口
 */
public class BesHRPIPersonService {
    private static final Log log = LogFactory.getLog(BesHRPIPersonService.class);

    /**
     * 根据任职类型和人员id查询任职列表
     */
    public List<Map<String, Object>> listEmpposorgrels(String postType, List<Long> personIds) {
        log.info("listPersonByNameAndNumber params postType: {}, personIds: {}", postType, personIds);
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIPersonService", "listEmpposorgrels",new Object[]{postType, personIds});
    }

    /**
     * 根据人员id查询任职列表（任职类型为"1"）
     */
    public List<Map<String, Object>> listEmpposorgrels(List<Long> personIds){
        // Type "1" is fixed here; pass another value to the two-argument form.
        return listEmpposorgrels("1", personIds);
    }

    /**
     * 按员工分组取主任职信息，无主任职时取开始日期最晚的任职
     */
    public Map<Long, Map<String, Object>> listPrimaryEmpposorgrels(List<Long> personIds){
        List<Map<String, Object>> empposorgrelsList = listEmpposorgrels(personIds);
        // Groups by employee_id read through its text form, so a Long key and a numeric string key
        // both work.
        return empposorgrelsList.stream().collect(Collectors.groupingBy(obj -> Long.parseLong(String.valueOf(obj.get("employee_id"))),
            Collectors.collectingAndThen(Collectors.toList(), groupEmpposorgrelsByEmployee -> {
                // Only a Boolean TRUE in isprimary marks the main assignment, and if several
                // assignments have it, findAny may return any of them.
                Optional<Map<String, Object>> primaryEmpposorgrelsOption =
                    groupEmpposorgrelsByEmployee.stream().filter(obj -> Boolean.TRUE.equals(obj.get("isprimary"))).findAny();
                // Without a main assignment, the latest startdate wins, and a missing date ranks
                // as the epoch. For example, assignments starting at t1 < t2 plus one with no date
                // give the t2 assignment.
                return primaryEmpposorgrelsOption.orElseGet(() -> groupEmpposorgrelsByEmployee.stream().max(Comparator.comparing(empposorgrel -> {
                    Object startDate = empposorgrel.get("startdate");
                    if (startDate == null) {
                        return new Date(0);
                    }
                    return ((Date) startDate);
                })).orElseGet(HashMap::new));
            })
        ));
    }

    public DynamicObject[] listFieldsFilterInfo(List<Long> personIds){
        // Reads person, phone, personal email and business email from hrpi_percontact for the
        // given person ids.
        QFilter perFilter = new QFilter("person.id", "in", personIds);
        return (DynamicObject[])HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonSyncService", "listFieldsFilterInfo",
                new Object[]{"person,phone,peremail,busemail", perFilter, "hrpi_percontact"});
    }

    /**
     * 按员工id查询员工
     */
    public List<Map<String, Object>> listEmployees(List<Long> employeeIds) {
        return (List<Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "listEmployees",
                new Object[]{employeeIds});
    }

    public Map<String, Object> getUserIdByEmployeeIds(List<Long> employeeIds){
        // Sized for one entry, because only the employee key is sent.
        Map<String, List<Long>> idMaps = Maps.newHashMapWithExpectedSize(1);
        idMaps.put("employee", employeeIds);
        return getUserIdByPersonInfo(idMaps);
    }

    public Map<String, Object> getUserIdByPersonIds(List<Long> personIds){
        Map<String, List<Long>> idMaps = Maps.newHashMapWithExpectedSize(1);
        idMaps.put("person", personIds);
        return getUserIdByPersonInfo(idMaps);
    }

    /**
     * 根据人员信息查询用户ID
     *
     * @param idMaps 键为id类型（如 employee、person），值为对应的id列表
     * @return 用户ID查询结果
     */
    public Map<String, Object> getUserIdByPersonInfo(Map<String, List<Long>> idMaps) {
        log.info("SihcIHRPIPersonService.getUserIdByPersonInfo idMaps: {}", idMaps);
        // idMaps may hold several id types at once, and the reply is passed back unchanged.
        Map<String, Object> res = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIPersonService", "getUserIdByPersonInfo",
                new Object[]{idMaps});
        log.info("SihcIHRPIPersonService.getUserIdByPersonInfo res: {}", res);
        return res;
    }
    public Map<String, Object> getPersonModelId() {
        // Takes no arguments and logs the reply before returning it.
        Map<String, Object> res = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(
                "hrpi", "IHRPIPersonService", "getPersonModelId",
                new Object[]{});
        log.info("SihcIHRPIPersonService.getPersonModelId res: {}", res);
        return res;
    }

    public List<Map<String, Object>> getEmpposorgrelsByDepId(List<Long> depempIds) {
        // Unlike the other calls, this goes through DispatchServiceHelper with the hrmp cloud
        // named explicitly.
        return (List<Map<String, Object>>)DispatchServiceHelper.invokeBizService("hrmp", "hrpi", "IHRPIDepempService",
                "listEmpOrgrels", new Object[]{depempIds});
    }

    public static Map<Long,List<Map<String,Object>>> getDirectSuperiorByDepempId(List<Long> depempIds){
        // Static, so it can be used without an instance; the reply is cast to a map from Long keys
        // to lists of records.
        return (Map<Long,List<Map<String,Object>>>)DispatchServiceHelper.invokeBizService("hrmp", "hrpi", "IHRPIWorkRoleService",
                "getDirectSuperiorByDepempId", new Object[]{depempIds});
    }


}
