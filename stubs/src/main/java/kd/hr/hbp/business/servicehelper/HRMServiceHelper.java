// Stand-in for the HR base layer's service dispatch: calls go to the registry of
// DispatchServiceHelper (HRMP services belong to the hrmp cloud).
package kd.hr.hbp.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

public class HRMServiceHelper {

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object... args) {
        return DispatchServiceHelper.invokeBizService("hrmp", appId, serviceName, methodName, args);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
        Object... args) {
        return DispatchServiceHelper.invokeBizService(cloudId, appId, serviceName, methodName, args);
    }
}
