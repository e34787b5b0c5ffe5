/*
 * Stand-in for the platform's permission service: answers from a grant table that a test or the
 * example fills. Nothing is granted by default.
 */
package kd.bos.servicehelper.permission;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.orm.query.QFilter;

public class PermissionServiceHelper {

    private static final Set<String> GRANTS = ConcurrentHashMap.newKeySet();
    private static final Map<String, QFilter> DATA_RULES = new ConcurrentHashMap<>();

    private PermissionServiceHelper() {
    }

    /** Grants the user a permission item on an entity of an app (stand-in only). */
    public static void grant(long userId, String appId, String entityNum, String permItemId) {
        GRANTS.add(userId + "/" + appId + "/" + entityNum + "/" + permItemId);
    }

    /** Empties the grant table (stand-in only). */
    public static void revokeAll() {
        GRANTS.clear();
        DATA_RULES.clear();
    }

    /** Limits the records the user may reach through a permission item (stand-in only). */
    public static void setDataRule(long userId, String appId, String entityNum, String permItemId, QFilter rule) {
        DATA_RULES.put(userId + "/" + appId + "/" + entityNum + "/" + permItemId, rule);
    }

    /** The user's data rule for the permission item, or null when no rule limits the records. */
    public static QFilter getDataRule(long userId, String appId, String entityNum, String permItemId) {
        return DATA_RULES.get(userId + "/" + appId + "/" + entityNum + "/" + permItemId);
    }

    /** 1 when the user holds the permission item on the entity in the app, else 0. */
    public static int checkFunctionPermission(long userId, String appId, String entityNum, String permItemId) {
        return GRANTS.contains(userId + "/" + appId + "/" + entityNum + "/" + permItemId) ? 1 : 0;
    }
}
