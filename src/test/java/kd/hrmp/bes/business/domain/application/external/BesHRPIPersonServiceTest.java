/*
 * Checks BesHRPIPersonService and AdminOrgInfoQueryService against stored rows. HrpiTestService is
 * registered under the hrpi service names and AdminOrgs under the haos name. Rows are saved first;
 * the services then reach them through DispatchServiceHelper, and the asserts read the maps and
 * arrays those doubles return.
 */
package kd.hrmp.bes.business.domain.application.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class BesHRPIPersonServiceTest {

    private final BesHRPIPersonService service = new BesHRPIPersonService();

    @Test
    void looksUpAssignmentsContactsEmployeesUsersAndSuperiors() {
        // Must run before any service call; the hrpi lookups below go through these registrations.
        HrpiTestService.register();
        long person1 = HrpiTestService.newId();
        long person2 = HrpiTestService.newId();
        // Employees E1 and E2 are bound to users 501 and 502, which the user-id lookups below must
        // return.
        long emp1 = HrpiTestService.employee(person1, 501L, "E1");
        long emp2 = HrpiTestService.employee(person2, 502L, "E2");
        // emp1: the primary assignment wins over a later one; emp2: no primary, the latest start wins
        HrpiTestService.assignment(emp1, person1, true, new Date(1000L));
        // Besides the rule above, emp2's row with a null startdate does not beat the 3000 one, as
        // the assert on startdate shows.
        HrpiTestService.assignment(emp1, person1, false, new Date(5000L));
        HrpiTestService.assignment(emp2, person2, false, new Date(2000L));
        HrpiTestService.assignment(emp2, person2, false, new Date(3000L));
        HrpiTestService.assignment(emp2, person2, false, null);
        HrpiTestService.contact(person1, "13800000001");
        long depemp = HrpiTestService.newId();
        HrpiTestService.superior(depemp, emp2);
        List<Long> persons = Arrays.asList(person1, person2);

        // All five stored assignment rows come back. HrpiTestService stores every assignment with
        // posttype "1" and filters on the post type it is given, so the service asks for "1".
        assertEquals(5, service.listEmpposorgrels(persons).size());
        // Keyed by employee id, with one chosen assignment per employee.
        Map<Long, Map<String, Object>> primary = service.listPrimaryEmpposorgrels(persons);
        assertEquals(Boolean.TRUE, primary.get(emp1).get("isprimary"));
        assertEquals(new Date(3000L), primary.get(emp2).get("startdate"));

        // Only person1 has a contact row, so exactly one comes back.
        DynamicObject[] contacts = service.listFieldsFilterInfo(persons);
        assertEquals(1, contacts.length);
        assertEquals("13800000001", contacts[0].getString("phone"));

        assertEquals("E2", service.listEmployees(Collections.singletonList(emp2)).get(0).get("number"));
        // The user-id replies have the shape {"data": {id: {"user": userId}}}; userOf digs the
        // user out of that shape.
        assertEquals(502L, userOf(service.getUserIdByEmployeeIds(Collections.singletonList(emp2)), emp2));
        assertEquals(501L, userOf(service.getUserIdByPersonIds(Collections.singletonList(person1)), person1));

        // Keyed by depemp id, each with a list of superior maps that use dotted keys such as
        // "employee.id".
        Map<String, Object> superior =
            BesHRPIPersonService.getDirectSuperiorByDepempId(Collections.singletonList(depemp)).get(depemp).get(0);
        assertEquals(emp2, superior.get("employee.id"));
        assertEquals("E2", superior.get("superior.number"));
    }

    @SuppressWarnings("unchecked")
    private static Object userOf(Map<String, Object> reply, long id) {
        return ((Map<Long, Map<String, Long>>) reply.get("data")).get(id).get("user");
    }

    @Test
    void queriesAdminOrgsAndTheirParents() {
        DispatchServiceHelper.register("haos", "IHAOSBatchAdminOrgInfoQueryService", new AdminOrgs());
        // Dept1 and Dept2 both point at Root through parentorg, and Root has no parent.
        long root = HrpiTestService.save("test_adminorg", "name", "Root");
        long dept1 = HrpiTestService.save("test_adminorg", "name", "Dept1", "parentorg", root);
        long dept2 = HrpiTestService.save("test_adminorg", "name", "Dept2", "parentorg", root);
        AdminOrgInfoQueryService orgService = new AdminOrgInfoQueryService();

        // The result is keyed by id text, not by Long.
        Map<String, Map<String, Object>> orgs = orgService.adminOrgInfoQuery(Arrays.asList(dept1, dept2, root));
        assertEquals(3, orgs.size());
        assertEquals("Dept1", orgs.get(String.valueOf(dept1)).get("name"));

        // Both departments share one parent, so only Root's key remains. Asking again for Root's
        // parents gives an empty map, which ends the upward walk.
        Map<String, Map<String, Object>> parents = orgService.adminOrgParentInfoQuery(orgs);
        assertEquals(Collections.singleton(String.valueOf(root)), parents.keySet());
        assertTrue(orgService.adminOrgParentInfoQuery(parents).isEmpty());
    }

    /** The organisation application's batch query: the stored orgs by id, keyed by id text. */
    static class AdminOrgs {
        /**
         * The date argument is not read; orgs are matched by id only.
         */
        public Map<String, Map<String, Object>> adminOrgInfoQuery(List<Long> ids, Date date) {
            Set<Long> wanted = ids.stream().collect(Collectors.toSet());
            Map<String, Map<String, Object>> result = new HashMap<>();
            for (DynamicObject org : HRBaseServiceHelper.create("test_adminorg")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", wanted)})) {
                // Values are copied into a new map keyed by the id's text, matching the keys the
                // service returns.
                result.put(org.getString("id"), new HashMap<>(org.getValues()));
            }
            return result;
        }
    }
}
