/*
 * Wraps a view's page cache: strings are stored as given and other values as JSON, then parsed
 * back to the requested type on read.
 */
package kd.swc.hsbp.common.cache;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

/**
 * 页面缓存：非字符串的值以 JSON 保存，按类型读取
 */
public class SWCPageCache {

    private final IPageCache pageCache;

    public SWCPageCache(IFormView view) {
        this.pageCache = view.getPageCache();
    }

    public void put(String key, Object value) {
        // Null is passed straight to the page cache. Example: put("n", 5) stores "5".
        pageCache.put(key, value == null || value instanceof String ? (String) value : JSON.toJSONString(value));
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type) {
        String value = pageCache.get(key);
        // Reading as String returns the raw text; any other type is parsed as JSON, so get("n",
        // Integer.class) gives 5.
        if (value == null || String.class.equals(type)) {
            return (T) value;
        }
        return JSON.parseObject(value, type);
    }

    public void remove(String key) {
        pageCache.remove(key);
    }
}
