// Stand-in for the platform's app metadata cache: apps by number from a small in-memory table
// that the host (here, the tests) fills; an unknown number gives null.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppMetadataCache {

    private static final Map<String, AppInfo> APPS = new ConcurrentHashMap<>();

    public static void putAppInfo(AppInfo appInfo) {
        APPS.put(appInfo.getNumber(), appInfo);
    }

    public static AppInfo getAppInfo(String appNumber) {
        return APPS.get(appNumber);
    }
}
