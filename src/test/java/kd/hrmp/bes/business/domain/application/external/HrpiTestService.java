/*
 * Tests build rows through the static helpers (employee, assignment, contact, superior), and each
 * helper persists one object through save. register() then puts one instance under five hrpi
 * service names, so whatever interface the code under test calls, these instance methods answer by
 * reading the stored rows back as plain maps through rows(). The id counter is static and shared
 * by every test in the JVM.
 */
package kd.hrmp.bes.business.domain.application.external;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The person application's services (hrpi) as the tests need them, answering from the entity store:
 * employees (hrpi_employee: person, user, number, name), assignments (hrpi_empposorgrel), contacts
 * (hrpi_percontact) and direct superiors of assignments (test_superior).
 */
public class HrpiTestService {

    /**
     * The first id handed out is 9_000_001. incrementAndGet never repeats a value, even across
     * threads.
     */
    private static final AtomicLong IDS = new AtomicLong(9_000_000L);

    public static void register() {
        HrpiTestService service = new HrpiTestService();
        // All five names point at the same instance, so each interface's call lands on the
        // matching method here.
        for (String name : new String[]{"IHRPIPersonService", "IHRPIPersonSyncService", "IHRPIEmployeeService",
            "IHRPIWorkRoleService", "IHRPIPersonGenericQueryService"}) {
            DispatchServiceHelper.register("hrpi", name, service);
        }
    }

    /** A fresh id for things the tests do not store (persons, assignments). */
    public static long newId() {
        return IDS.incrementAndGet();
    }

    public static long employee(long personId, long userId, String number) {
        // The name is derived from the number, e.g. "E1" gives "N-E1"; the stored employee's id is
        // returned.
        return save("hrpi_employee", "person", personId, "user", userId, "number", number, "name", "N-" + number);
    }

    public static void assignment(long employeeId, long personId, Boolean primary, Date startDate) {
        // posttype is always "1". isprimary and startdate may be null, as the tests use to check
        // how a primary assignment is chosen.
        save("hrpi_empposorgrel", "employee_id", employeeId, "person", personId, "posttype", "1",
            "isprimary", primary, "startdate", startDate);
    }

    public static void contact(long personId, String phone) {
        save("hrpi_percontact", "person", personId, "phone", phone, "peremail", phone + "@mail.test");
    }

    public static void superior(long depempId, long superiorEmployeeId) {
        // Links a depemp id to the employee id of its superior; getDirectSuperiorByDepempId reads
        // these rows.
        save("test_superior", "depemp", depempId, "superior", superiorEmployeeId);
    }

    /**
     * Arguments alternate field name and value, so an odd count fails with an index error at i +
     * 1, and a non-String name fails the cast. The id is read after save, so it is the id the
     * store assigned.
     */
    public static long save(String entity, Object... namesAndValues) {
        HRBaseServiceHelper helper = HRBaseServiceHelper.create(entity);
        DynamicObject obj = helper.generateEmptyDynamicObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            obj.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        helper.save(obj);
        return obj.getLong("id");
    }

    private static List<Map<String, Object>> rows(String entity, QFilter... filters) {
        // Each object's values are copied into a new HashMap, so callers get plain maps and not
        // the stored objects.
        return Arrays.stream(HRBaseServiceHelper.create(entity).loadDynamicObjectArray(filters))
            .map(obj -> new HashMap<>(obj.getValues())).collect(Collectors.toList());
    }

    public List<Map<String, Object>> listEmpposorgrels(String postType, List<Long> personIds) {
        return rows("hrpi_empposorgrel", new QFilter("person", "in", personIds), new QFilter("posttype", "=", postType));
    }

    public DynamicObject[] listFieldsFilterInfo(String fields, QFilter filter, String entity) {
        // Only the named fields are selected, under the single filter given.
        return HRBaseServiceHelper.create(entity).query(fields, new QFilter[]{filter});
    }

    public List<Map<String, Object>> listEmployees(List<Long> employeeIds) {
        return rows("hrpi_employee", new QFilter("id", "in", employeeIds));
    }

    /**
     * The id type picks the lookup field: "employee" matches the employee's own id, and any other
     * key such as "person" matches that field. For example {"person": [p1]} gives {p1: {"user":
     * 501}}; a second matching row for the same id overwrites the first.
     */
    public Map<String, Object> getUserIdByPersonInfo(Map<String, List<Long>> idMaps) {
        Map<Long, Map<String, Long>> data = new HashMap<>();
        idMaps.forEach((idType, ids) -> {
            String key = "employee".equals(idType) ? "id" : idType;
            rows("hrpi_employee", new QFilter(key, "in", ids)).forEach(row ->
                data.put((Long) row.get(key), Collections.singletonMap("user", (Long) row.get("user"))));
        });
        return Collections.singletonMap("data", data);
    }

    public Map<Long, List<Map<String, Object>>> getDirectSuperiorByDepempId(List<Long> depempIds) {
        // A LinkedHashMap keeps depemp ids in the order their rows are read, and several superior
        // rows for one depemp collect into one list.
        Map<Long, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (Map<String, Object> row : rows("test_superior", new QFilter("depemp", "in", depempIds))) {
            // The superior column holds an employee id, which is loaded to fill in that employee's
            // number and name.
            DynamicObject superior = HRBaseServiceHelper.create("hrpi_employee").loadSingle(row.get("superior"));
            Map<String, Object> info = new HashMap<>();
            info.put("employee.id", superior.getPkValue());
            info.put("superior.number", superior.get("number"));
            info.put("superior.name", superior.get("name"));
            result.computeIfAbsent((Long) row.get("depemp"), id -> new ArrayList<>()).add(info);
        }
        return result;
    }

    /**
     * Each id in "identifyId" becomes a key as text, mapping "hrpi_percontact" to that person's
     * contact rows. Long.valueOf(String.valueOf(..)) accepts either a Long or numeric text.
     */
    public Map<String, Map<String, Object>> queryEmployeeInfo(Map<String, Object> param) {
        Map<String, Map<String, Object>> result = new HashMap<>();
        for (Object personId : (List<?>) param.get("identifyId")) {
            result.put(String.valueOf(personId), Collections.singletonMap("hrpi_percontact",
                rows("hrpi_percontact", new QFilter("person", "=", Long.valueOf(String.valueOf(personId))))));
        }
        return result;
    }
}
