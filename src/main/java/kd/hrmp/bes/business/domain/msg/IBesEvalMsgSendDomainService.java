/*
 * Default helpers for building evaluation notification messages. They fill the common fields of a
 * workflow MessageInfo, look up person contact records and user ids through the hrpi business
 * services, and assemble the template variable map for one message. The contact lookup calls
 * queryEmployeeInfo and then passes each person's result through getTargetResult, which picks out
 * one named sub-result and turns it into a list of maps keyed by numeric person id. The methods
 * share no state and each call depends only on its arguments and the current request context.
 */
package kd.hrmp.bes.business.domain.msg;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public interface IBesEvalMsgSendDomainService {

    /**
     * Mutates and returns the same MessageInfo so calls can be chained; the sender is always the
     * current request user, and type and template scene are fixed strings.
     */
    default MessageInfo constructMsgInfoGeneralField(MessageInfo messageInfo, ILocaleString title,
        ILocaleString content, String source) {
        messageInfo.setMessageTitle(title);
        messageInfo.setMessageContent(content);
        messageInfo.setSenderId(RequestContext.get().getCurrUserId());
        messageInfo.setType("message");
        messageInfo.setTplScene("success");
        messageInfo.setSource(source);
        return messageInfo;
    }

    /**
     * Keys of result are person ids as strings and each is parsed with Long.parseLong, so a
     * non-numeric key throws NumberFormatException; persons whose value map is null or lacks
     * targetName are skipped, so the output can hold fewer persons than the input.
     */
    default Map<Long, List<Map<String, Object>>> getTargetResult(Map<String, Map<String, Object>> result,
        String targetName) {
        if (CollectionUtils.isEmpty(result)) {
            return Maps.newHashMap();
        }

        Map<Long, List<Map<String, Object>>> targetResultMap = Maps.newHashMap();

        result.forEach((personIdStr, map) -> {
            if (null == map) {
                return;
            }
            Long personId = Long.parseLong(personIdStr);
            Object target = map.get(targetName);
            if (null == target) {
                return;
            }

            // Round-tripping through JSON turns whatever collection the service put under
            // targetName into a plain ArrayList of maps, regardless of the source object's runtime
            // type.
            List<Map<String, Object>> targetMapList =
                (List<Map<String, Object>>)SerializationUtils.fromJsonString(SerializationUtils.toJsonString(target),
                    ArrayList.class);

            targetResultMap.put(personId, targetMapList);

        });
        return targetResultMap;
    }

    /**
     * Searches by PERID with search type 003 and keeps only the hrpi_percontact part of each
     * person's result; an empty service reply gives an empty map.
     */
    default Map<Long, List<Map<String, Object>>> getPerContactInfoMap(List<String> perIdList) {
        Map<String, Object> param = new HashMap<>(3);
        param.put("searchType", Lists.newArrayList("003"));
        param.put("identifyIdType", "PERID");
        param.put("identifyId", perIdList);
        Map<String, Map<String, Object>> employeeInfo = (Map<String, Map<String, Object>>)DispatchServiceHelper
            .invokeBizService("hrmp", "hrpi", "IHRPIPersonGenericQueryService", "queryEmployeeInfo", new Object[]{param});
        Map<Long, List<Map<String, Object>>> perContact = getTargetResult(employeeInfo, "hrpi_percontact");
        return perContact;
    }

    /**
     * 根据人员id获取对应的用户id
     *
     * @param personIdSet 人员id集合(HRPI_PERSON)
     * @return 人员ID与用户ID映射关系Map
     */
    default Map<Long, Long> getPerSysIdMap(Set<Long> personIdSet) {
        // A null set returns null rather than an empty map, so callers must check; persons for
        // whom the service returns no entry are left out, so the map can be smaller than the input
        // set.
        if (personIdSet != null) {
            Map<Long, Long> perSysMap = new HashMap<>(personIdSet.size());
            List<Long> pIds = new ArrayList(personIdSet);

            Map<String, List<Long>> idMaps = new HashMap(16);
            idMaps.put("person", pIds);

            Map<String, Map<Long, Map<String, Long>>> userMap = (Map)DispatchServiceHelper.invokeBizService("hrmp", "hrpi",
                "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
            // The reply nests its mapping under "data": person id to a map whose "user" key holds
            // the user id that is copied into the result.
            Map<Long, Map<String, Long>> userInfoMap = userMap.get("data");

            for (Long pId : pIds) {
                if (userInfoMap != null) {
                    Map<String, Long> personInfoMap = userInfoMap.get(pId);
                    if (personInfoMap != null) {
                        Long userId = personInfoMap.get("user");
                        perSysMap.put(pId, userId);
                    }
                }

            }
            return perSysMap;
        } else {
            return null;
        }
    }

    /**
     * 构造消息入参
     *
     * @param task         任务
     * @param cont         任务内容
     * @param evalName     评估对象名称
     * @param cperCode     评估对象编号
     * @param cpUrl        工作台链接
     * @param emailTheme   邮件主题
     * @return 消息入参
     */
    default Map<String, Object> constructSceneFieldValueMap(DynamicObject task, DynamicObject cont, String evalName,
        String cperCode, String cpUrl, String emailTheme) {
        // Keys are the template variable names; every key is always present, because a null
        // startdate or planenddate is stored as an empty string instead of being left out, and
        // non-null dates are formatted as yyyy-MM-dd.
        Map<String, Object> customParams = new HashMap<>(16);
        customParams.put("replaceVar", "1");
        customParams.put("emailtheme", emailTheme);
        customParams.put("evaltaskname", task.getString("name"));
        customParams.put("evaltaskcontname", cont.getString("contentname"));
        customParams.put("startdate",
            Objects.isNull(task.getDate("startdate")) ? "" : HRDateTimeUtils.format(task.getDate("startdate"), "yyyy-MM-dd"));
        customParams.put("planenddate",
            Objects.isNull(task.getDate("planenddate")) ? "" : HRDateTimeUtils.format(task.getDate("planenddate"), "yyyy-MM-dd"));
        customParams.put("evalname", evalName);
        customParams.put("cpercode", cperCode);
        customParams.put("cpurl", cpUrl);
        return customParams;
    }
}
