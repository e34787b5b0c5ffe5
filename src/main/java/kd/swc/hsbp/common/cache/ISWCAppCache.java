/*
 * Application-scoped key-value cache shared between pages of one app.
 */
package kd.swc.hsbp.common.cache;

/**
 * 应用级缓存：同一应用下的页面之间共享数据
 */
public interface ISWCAppCache {

    void put(String key, Object value);

    /**
     * 取值，无值时为 null
     */
    <T> T get(String key, Class<T> type);

    /**
     * 清空本缓存
     */
    void clear();
}
