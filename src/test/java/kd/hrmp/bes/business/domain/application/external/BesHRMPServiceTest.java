/*
 * Exercises BesHRMPService's permission queries against test doubles. setUp makes a fresh user
 * current in RequestContext and registers the app ("APPID-BES", number "bes"), the entity's
 * display name and the permission item's name. The denial messages are built from those names. The
 * tests then grant permissions or register the hrcs data-rule service through
 * DispatchServiceHelper before calling the service, so its answers come from those grants and from
 * the DataRules double.
 */
package kd.hrmp.bes.business.domain.application.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class BesHRMPServiceTest {

    /**
     * Permission item id used for the view grants; setUp registers its display name "View", which
     * the denial message then quotes.
     */
    private static final String VIEW = "47150e89000000ac";

    private final BesHRMPService service = new BesHRMPService();

    private long userId;

    @BeforeEach
    void setUp() {
        // Each test gets a new user id, so records and grants made for an earlier test's user do
        // not count as this user's.
        userId = HrpiTestService.newId();
        RequestContext context = new RequestContext();
        context.setCurrUserId(userId);
        // The service methods take no user argument; they act for the user made current here.
        RequestContext.set(context);
        AppMetadataCache.putAppInfo(new AppInfo("APPID-BES", "bes"));
        EntityMetadataCache.getDataEntityType("bes_evaltask").setDisplayName("Evaluation task");
        PermItemHelper.putPermItemName(VIEW, "View");
    }

    @Test
    void dataRuleResultForIds() {
        // getDataPermResult reaches the data rule through this registration, so its answers come
        // from DataRules below.
        DispatchServiceHelper.register("hrcs", "IHRCSDataPermissionService", new DataRules());
        long own = HrpiTestService.save("test_permrecord", "creator", userId);
        long other = HrpiTestService.save("test_permrecord", "creator", userId + 1);
        // This third record is created by the user but its id is not requested. Because the
        // expected map has only two keys, the requested ids must reach the data rule as a filter.
        HrpiTestService.save("test_permrecord", "creator", userId);

        Map<Long, Boolean> result = service.getDataPermResult(Arrays.asList(own, other), "APPID-BES", "test_permrecord");

        Map<Long, Boolean> expected = new HashMap<>();
        expected.put(own, true);
        expected.put(other, false);
        assertEquals(expected, result);
    }

    @Test
    void functionAndOrgPermissions() {
        // Org 11 gets both view and edit, org 12 only view; the org-specific checks below rely on
        // that difference.
        PermissionServiceHelper.grant(userId, "APPID-BES", "bes_evaltask", VIEW, Arrays.asList(11L, 12L));
        PermissionServiceHelper.grant(userId, "APPID-BES", "bes_evaltask", "edit", Arrays.asList(11L));

        // True because the user holds a grant on bes_evaltask; false for bes_evalresult, where
        // nothing was granted.
        assertTrue(service.checkPermission("APPID-BES", "bes_evaltask"));
        assertFalse(service.checkPermission("APPID-BES", "bes_evalresult"));
        // The org overload checks the given permission item in the given org: edit exists in org
        // 11 but not in org 12.
        assertTrue(service.checkPermission(11L, "25", "APPID-BES", "bes_evaltask", "edit"));
        assertFalse(service.checkPermission(12L, "25", "APPID-BES", "bes_evaltask", "edit"));
        assertEquals(Arrays.asList(11L, 12L), service.getUserHasPermOrg("bes_evaltask", "bes"));

        // The result pairs the allowed flag with a message. The message is empty when allowed;
        // when denied it names the entity's display name and the permission item's display name.
        assertEquals(Pair.of(true, ""), service.checkHavePermOrg("bes_evaltask", "bes", 12L, VIEW));
        assertEquals(Pair.of(false, "无“Evaluation task”的“View”权限，请联系管理员。"),
            service.checkHavePermOrg("bes_evaltask", "bes", 13L, VIEW));
        // the org check asks for the permission item it is given
        PermItemHelper.putPermItemName("edit", "Edit");
        // Org 11 has edit, so it passes; org 12 has only view, so the edit check fails there with
        // the "Edit" name registered just above.
        assertEquals(Pair.of(true, ""), service.checkHavePermOrg("bes_evaltask", "bes", 11L, "edit"));
        assertEquals(Pair.of(false, "无“Evaluation task”的“Edit”权限，请联系管理员。"),
            service.checkHavePermOrg("bes_evaltask", "bes", 12L, "edit"));
    }

    @Test
    void allOrgsGivesNullAndAllowsAnyOrg() {
        // A null org list grants the permission in all orgs.
        PermissionServiceHelper.grant(userId, "APPID-BES", "bes_evaltask", VIEW, null);

        // With an all-orgs grant the org list comes back null rather than as a list, and any org,
        // even 99 that no grant names, passes.
        assertNull(service.getUserHasPermOrg("bes_evaltask", "bes"));
        assertEquals(Pair.of(true, ""), service.checkHavePermOrg("bes_evaltask", "bes", 99L, VIEW));
    }

    /** The permission application's data rule: a record passes when the user created it. */
    static class DataRules {
        /**
         * Same signature as the hrcs data-permission call the service makes; only entityNum,
         * filters and userId are used.
         */
        public Map<Long, Boolean> matchDataRule(Long userId, String appId, String entityNum, String permItemId,
            QFilter[] filters, Map<String, Object> params) {
            Map<Long, Boolean> result = new HashMap<>();
            // Only records matching the filters the service passed are loaded. Each becomes an id
            // key whose value is true when its creator equals the user; userId is unboxed for the
            // comparison.
            for (DynamicObject record : HRBaseServiceHelper.create(entityNum).loadDynamicObjectArray(filters)) {
                result.put(record.getLong("id"), userId == record.getLong("creator"));
            }
            return result;
        }
    }
}
