/*
 * Builds an operation log record from the caller's application, entity, operation and description
 * values and hands it to the platform log service. Both overloads take the same steps and differ
 * only in whether the operation name is a plain string or a multilingual enum.
 */
package kd.hrmp.bes.business.util;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.log.api.ILogService;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.http.util.Asserts;

/**
 * 应用日志工具类
 */
public class AppLogUtils {

    /**
     * Resolved once when the class loads and shared by every call; both overloads send their
     * records through it.
     */
    private static final ILogService SERVICE = ServiceFactory.getService(ILogService.class);

    public static void recordNew(String bizAppID, String entityName,
                                 String opKey, String opName, String status,
                                 String keyWord, MultiLangEnumBridge opDesc, String... opDescArgs) {
        // Application id and entity name are required: a null or blank value makes Asserts throw
        // before any record is built, so nothing is logged.
        Asserts.notBlank(bizAppID, "bizAppID");
        Asserts.notBlank(entityName, "entityName");
        OpLogAppInfo appLogInfo = new OpLogAppInfo();
        appLogInfo.setBizAppID(bizAppID);
        appLogInfo.setBizObjID(entityName);
        appLogInfo.setOpName(opKey, opName);
        // Status is set only when non-empty; otherwise it is left unset, while keyword and
        // description are always set.
        if (HRStringUtils.isNotEmpty(status)) {
            appLogInfo.setStatus(status);
        }
        appLogInfo.setKeyWord(keyWord);
        appLogInfo.setOpDesc(opDesc, opDescArgs);
        SERVICE.addLog(appLogInfo);
    }

    public static void recordNew(String bizAppID, String entityName,
                                 String opKey, MultiLangEnumBridge opName, String status,
                                 String keyWord, MultiLangEnumBridge opDesc, String... opDescArgs) {
        Asserts.notBlank(bizAppID, "bizAppID");
        Asserts.notBlank(entityName, "entityName");
        OpLogAppInfo appLogInfo = new OpLogAppInfo();
        appLogInfo.setBizAppID(bizAppID);
        appLogInfo.setBizObjID(entityName);
        appLogInfo.setOpName(opKey, opName);
        if (HRStringUtils.isNotEmpty(status)) {
            appLogInfo.setStatus(status);
        }
        appLogInfo.setKeyWord(keyWord);
        appLogInfo.setOpDesc(opDesc, opDescArgs);
        SERVICE.addLog(appLogInfo);
    }
}
