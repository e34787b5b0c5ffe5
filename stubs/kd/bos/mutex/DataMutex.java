/*
 * Stand-in for the platform's data mutex: a lock table in memory, one lock per record of an entity,
 * held by the current user for an operation of a mutex group; only its holder releases it.
 */
package kd.bos.mutex;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

public class DataMutex implements Closeable {

    private static final Map<String, Map<String, String>> LOCKS = new ConcurrentHashMap<>();

    public static DataMutex create() {
        return new DataMutex();
    }

    /** The holder (userid, opkey, groupid) of the record's lock in the group, or null. */
    public Map<String, String> getLockInfo(String dataObjId, String groupId, String entityKey) {
        Map<String, String> info = LOCKS.get(entityKey + "/" + dataObjId);
        return info != null && groupId.equals(info.get("groupid")) ? new HashMap<>(info) : null;
    }

    /** Takes the lock unless another holds it; true when the current user holds it afterwards. */
    public boolean require(String dataObjId, String groupId, String entityKey, String operationKey) {
        Map<String, String> info = Map.of("userid", currentUser(), "opkey", operationKey, "groupid", groupId);
        return currentUser().equals(LOCKS.computeIfAbsent(entityKey + "/" + dataObjId, k -> info).get("userid"));
    }

    /** Releases the record's lock if the current user holds it for this operation. */
    public boolean release(String dataObjId, String entityKey, String operationKey) {
        String key = entityKey + "/" + dataObjId;
        Map<String, String> info = LOCKS.get(key);
        return info != null && operationKey.equals(info.get("opkey")) && currentUser().equals(info.get("userid"))
            && LOCKS.remove(key, info);
    }

    private static String currentUser() {
        return String.valueOf(RequestContext.get().getCurrUserId());
    }

    @Override
    public void close() throws IOException {
        // the in-memory table holds no connection
    }
}
