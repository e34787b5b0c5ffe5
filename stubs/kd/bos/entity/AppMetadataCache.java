/* Stand-in for the platform's app metadata cache: the deployed apps by number, registered by the stand-in host. */
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.app.AppInfo;

public class AppMetadataCache {

    private static final Map<String, AppInfo> APPS = new ConcurrentHashMap<>();

    private AppMetadataCache() {
    }

    /** The app with this number, or null. */
    public static AppInfo getAppInfo(String appNumber) {
        return appNumber == null ? null : APPS.get(appNumber);
    }

    /** The host deploys an app. */
    public static void register(String appNumber, String appId) {
        APPS.put(appNumber, new AppInfo(appId));
    }
}
