/*
 * Wraps permission checks for the current user taken from the request context: a data-rule match
 * over record ids through the hrcs service, function permission checks, and the list of admin orgs
 * the user may use for a form. Every check uses the same fixed permission item id except the
 * org-level checks, which take one as an argument. checkHavePermOrg asks getUserHasPermOrg for the
 * orgs of its permission item and turns a miss into a localized message.
 */
package kd.hrmp.bes.business.domain.application.external;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description HRMP对外接口
 */
public class BesHRMPService {
    private static final Log log = LogFactory.getLog(BesHRPIPersonService.class);

    /**
     * Asks hrcs to match its data rules for the user, app and entity, limited by an id-in filter
     * over pkValueList. The returned map is keyed by those ids, and both the input and the result
     * are logged.
     */
    public Map<Long, Boolean> getDataPermResult(List<Long> pkValueList, String appId, String entityNum){
        log.info("BesHRMPService getDataPermResult pkValueList: {}", pkValueList);
        Map<Long, Boolean> result = (Map<Long, Boolean>)HRMServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSDataPermissionService",
                "matchDataRule", new Object[]{
                        RequestContext.get().getCurrUserId(),
                        appId,
                        entityNum,
                        "47150e89000000ac",
                        new QFilter[]{new QFilter("id","in", pkValueList)},
                        Maps.newHashMapWithExpectedSize(1)});
        log.info("BesHRMPService getDataPermResult result: {}", result);
        return result;
    }

    /**
     * 校验当前用户是否有查看维度的查看权限
     *
     * @param appId          appId
     * @param entityNum      基础维度编码
     * @return true/false
     */
    public boolean checkPermission(String appId, String entityNum) {
        return PermissionServiceHelper.checkPermission(Long.valueOf(RequestContext.get().getCurrUserId()), appId, entityNum,
                "47150e89000000ac");
    }


    /**
     * 校验当前用户在指定组织下是否有指定权限项
     *
     * @param orgId          组织id
     * @param orgViewType    组织视图类型
     * @param appId          appId
     * @param entityNum      基础维度编码
     * @param permItemId     权限项id
     * @return true/false
     */
    public boolean checkPermission(Long orgId, String orgViewType, String appId, String entityNum, String permItemId) {
        // The helper returns a number, and any positive value counts as granted.
        return PermissionServiceHelper.checkPermission(Long.valueOf(RequestContext.get().getCurrUserId()),orgId ,orgViewType, appId, entityNum, permItemId) > 0;
    }

    /**
     * 当前用户在该业务功能的所有管理组织，拥有全部组织权限时返回null
     */
    public List<Long> getUserHasPermOrg(String formId, String appIdNum){
        return getUserHasPermOrg(formId, appIdNum, "47150e89000000ac");
    }

    private List<Long> getUserHasPermOrg(String formId, String appIdNum, String permId){
        // appIdNum is an app number, which is first resolved to the app's id through the metadata
        // cache.
        String appId = AppMetadataCache.getAppInfo(appIdNum).getId();
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get()
            .getCurrUserId(), "25", appId, formId, permId);
        // Callers must treat null as access to every org, as checkHavePermOrg does.
        if(result.hasAllOrgPerm()){
            return null;
        }
        return result.getHasPermOrgs();
    }

    /**
     * 校验当前用户在该业务功能是否拥有该管理组织
     * 无权限时返回错误信息
     */
    public Pair<Boolean, String> checkHavePermOrg(String formId, String appIdNum, Long orgId, String permId){
        List<Long> userHasPermOrg = getUserHasPermOrg(formId, appIdNum, permId);
        if (null == userHasPermOrg) {
            return Pair.of(true, "");
        }
        boolean result = userHasPermOrg.contains(orgId);
        String errorMsg = "";
        if(!result) {
            // Only on denial are the form's display name and the permission item's name looked up
            // to fill the message; a grant returns an empty message.
            String formName = EntityMetadataCache.getDataEntityType(formId).getDisplayName().getLocaleValue();
            String permissionName = PermItemHelper.getPermItemNameById(permId);
            errorMsg = ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。", "BesHRMPService_0", "hrmp-bes-business",
                    formName, permissionName);
        }
        return Pair.of(result, errorMsg);
    }



}
