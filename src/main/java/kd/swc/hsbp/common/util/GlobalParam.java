/*
 * Keeps a per-thread parameter map, created empty on first access, that remove discards.
 */
package kd.swc.hsbp.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 线程内全局参数
 */
public final class GlobalParam {

    private static final ThreadLocal<Map<String, Object>> PARAMS = ThreadLocal.withInitial(HashMap::new);

    private GlobalParam() {
    }

    /**
     * 清空当前线程的全局参数
     */
    public static void remove() {
        // Without this call, a pooled thread keeps its map for its next task; after removal, the
        // next access starts with a new empty map.
        PARAMS.remove();
    }
}
