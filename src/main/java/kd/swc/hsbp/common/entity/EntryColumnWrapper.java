/*
 * Pairs an entry key with its list of column group maps; both references are kept exactly as
 * passed, without copying.
 */
package kd.swc.hsbp.common.entity;

import java.util.List;
import java.util.Map;

/**
 * 分录列信息：分录标识与其列分组（每个分组的 columns 为其下级列）
 */
public class EntryColumnWrapper {

    private final String entryKey;
    private final List<Map<String, Object>> containers;

    public EntryColumnWrapper(String entryKey, List<Map<String, Object>> containers) {
        this.entryKey = entryKey;
        this.containers = containers;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public List<Map<String, Object>> getContainers() {
        return containers;
    }
}
