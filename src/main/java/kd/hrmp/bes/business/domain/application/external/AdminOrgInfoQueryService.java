/*
 * Looks up admin organization information through the haos service, keyed by string, either for
 * given ids on a date or for the parents named in an earlier result. The parent lookup reads the
 * parentorg entry of each result and runs a fresh query at the current date.
 */
package kd.hrmp.bes.business.domain.application.external;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class AdminOrgInfoQueryService {

    /**
     * 单个或批量管理组织信息查询服务（按当前日期）
     * @param adminOrgIdList 管理组织ID
     * @return Map<String, Map<String, Object>> 管理组织信息
     */
    public Map<String, Map<String, Object>> adminOrgInfoQuery(List<Long> adminOrgIdList) {
        return adminOrgInfoQuery(adminOrgIdList, new Date());
    }


    /**
     * 单个或批量管理组织信息查询服务
     * @param adminOrgIdList 管理组织ID
     * @param date 生效日期
     * @return Map<String, Map<String, Object>> 管理组织信息
     */
    public Map<String, Map<String, Object>> adminOrgInfoQuery(List<Long> adminOrgIdList, Date date) {
        // Makes one remote batch call and returns the service's map cast unchecked, with no local
        // filtering.
        return (Map<String, Map<String, Object>>)HRMServiceHelper.invokeHRMPService("haos", "IHAOSBatchAdminOrgInfoQueryService", "adminOrgInfoQuery", new Object[]{adminOrgIdList, date});
    }

    /**
     * 根据管理组织信息中的上级组织id查询上级管理组织信息
     * @param adminOrgInfoMap 管理组织信息
     * @return Map<String, Map<String, Object>> 上级管理组织信息
     */
    public Map<String, Map<String, Object>> adminOrgParentInfoQuery(Map<String, Map<String, Object>> adminOrgInfoMap) {
        // Entries without parentorg are skipped, and ids are not de-duplicated, so sibling orgs
        // send their shared parent once each.
        List<Long> parentIdList = adminOrgInfoMap.values().stream().filter(adminOrgInfo -> adminOrgInfo.get("parentorg") != null)
                .map(adminOrgInfo -> (Long) adminOrgInfo.get("parentorg"))
                .collect(Collectors.toList());
        return adminOrgInfoQuery(parentIdList);
    }
}
