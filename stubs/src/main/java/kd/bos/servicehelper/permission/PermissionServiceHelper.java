// Stand-in for the platform's permission service: permissions come from a small in-memory table
// that the host (here, the tests) fills. A grant gives a user a permission item on an entity of an app,
// for all orgs or for the orgs listed (the org view type is not told apart).
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    private static final Map<String, List<Long>> GRANTS = new ConcurrentHashMap<>();

    private static final List<Long> ALL_ORGS = new ArrayList<>();

    /** Grants a permission item; null orgIds means all orgs. */
    public static void grant(long userId, String appId, String entityNum, String permItemId, List<Long> orgIds) {
        GRANTS.put(key(userId, appId, entityNum, permItemId), orgIds == null ? ALL_ORGS : new ArrayList<>(orgIds));
    }

    public static boolean checkPermission(Long userId, String appId, String entityNum, String permItemId) {
        return GRANTS.containsKey(key(userId, appId, entityNum, permItemId));
    }

    /** 1 when granted in the org, else 0. */
    public static int checkPermission(Long userId, Long orgId, String orgViewType, String appId, String entityNum,
        String permItemId) {
        List<Long> orgs = GRANTS.get(key(userId, appId, entityNum, permItemId));
        return orgs != null && (orgs == ALL_ORGS || orgs.contains(orgId)) ? 1 : 0;
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
        String permItemId) {
        List<Long> orgs = GRANTS.get(key(userId, appId, entityNum, permItemId));
        return new HasPermOrgResult(orgs == ALL_ORGS, orgs == null || orgs == ALL_ORGS ? new ArrayList<>() : new ArrayList<>(orgs));
    }

    private static String key(long userId, String appId, String entityNum, String permItemId) {
        return userId + "/" + appId + "/" + entityNum + "/" + permItemId;
    }
}
