/*
 * Mutable settings of an import context that an extension plugin's initImportContext call may read
 * or rewrite, plus a free-form extension map. Values are stored and returned as given, with no
 * validation. Only the extension map has a default, an empty HashMap; every other field starts
 * null, or false for the result-column flag.
 */
package kd.sdk.swc.hsbp.business.extpoint.customimport.args;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务数据导入扩展事件参数：导入上下文中可由扩展插件读取和改写的部分
 */
public class ImportBaseEventArgs {

    private String targetEntity;
    private String checkRightAppId;
    private String matchType;
    private String opKey;
    private boolean hasImportResultCol;
    private String permissionItemId;
    private EmpMatchConfig empMatchConfig;
    /**
     * Non-null from construction, so putExtParam works without a prior setExtParams; setExtParams
     * swaps the reference, and later puts go into the new map.
     */
    private Map<String, Object> extParams = new HashMap<>();

    public String getTargetEntity() {
        return targetEntity;
    }

    public void setTargetEntity(String targetEntity) {
        this.targetEntity = targetEntity;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    public String getMatchType() {
        return matchType;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public String getOpKey() {
        return opKey;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    /**
     * Defaults to false until the context sets it, and then no import result column is looked for.
     */
    public boolean isHasImportResultCol() {
        return hasImportResultCol;
    }

    public void setHasImportResultCol(boolean hasImportResultCol) {
        this.hasImportResultCol = hasImportResultCol;
    }

    public String getPermissionItemId() {
        return permissionItemId;
    }

    public void setPermissionItemId(String permissionItemId) {
        this.permissionItemId = permissionItemId;
    }

    public EmpMatchConfig getEmpMatchConfig() {
        return empMatchConfig;
    }

    public void setEmpMatchConfig(EmpMatchConfig empMatchConfig) {
        this.empMatchConfig = empMatchConfig;
    }

    /**
     * 扩展参数，与导入上下文共用同一个 Map
     */
    public Map<String, Object> getExtParams() {
        return extParams;
    }

    public void setExtParams(Map<String, Object> extParams) {
        this.extParams = extParams;
    }

    /**
     * Writes into whichever map is held at the time of the call, so entries put before a
     * setExtParams call do not appear in the replacement map.
     */
    public void putExtParam(String key, Object value) {
        extParams.put(key, value);
    }
}
