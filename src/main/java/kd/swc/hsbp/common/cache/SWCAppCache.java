/*
 * Keeps one in-memory cache per app name in a static map, created on first request and kept for
 * the life of the process.
 */
package kd.swc.hsbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按应用名取得的应用级缓存，保存在内存中；值为 null 时移除该键
 */
public final class SWCAppCache implements ISWCAppCache {

    private static final Map<String, SWCAppCache> CACHES = new ConcurrentHashMap<>();

    /**
     * ConcurrentHashMap rejects null values and keys, which is why put turns a null value into a
     * removal.
     */
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private SWCAppCache() {
    }

    public static ISWCAppCache get(String appName) {
        return CACHES.computeIfAbsent(appName, name -> new SWCAppCache());
    }

    @Override
    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        // A stored value of another type throws ClassCastException; a missing key gives null.
        return type.cast(values.get(key));
    }

    @Override
    public void clear() {
        values.clear();
    }
}
