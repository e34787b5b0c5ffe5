/*
 * Mutable carrier for everything one import run needs: source file and sheet position, header
 * geometry, match settings, permission ids, extension plugins and parameters, field metadata and
 * column mappings. Most values are plain getter and setter pairs. columnMappings and fieldMappings
 * are final collections that callers fill through getColumnMappings and registerFieldMapping
 * instead of replacing them. Nothing is validated, so unset fields stay null, 0 or false; the
 * exceptions are opKey, which starts as save, and batchSize, which is fixed at 1000.
 */
package kd.swc.hsbp.business.customimport.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.sdk.swc.hsbp.business.extpoint.customimport.ISWCBizDataImportPlugin;
import kd.sdk.swc.hsbp.business.extpoint.customimport.args.EmpMatchConfig;
import kd.swc.hsbp.business.customimport.FieldMetaCacheHelper.FieldMeta;

/**
 * 业务数据导入上下文：由导入页面构建，交给后台导入任务（BizDataImportTask）
 */
public class ImportContext {

    private long taskId;
    private String floatingTaskId;
    private String targetEntity;
    private String fileName;
    private String serverUrl;
    private int sheetIndex;
    /** 表头起始行（从1开始） */
    private int headStartRow;
    private int headRowNum;
    private boolean hasImportResultCol;
    private String detectedFileType;
    private String matchType;
    private String opKey = "save";
    /**
     * Final with no setter, so getBatchSize returns 1000 for every context.
     */
    private final int batchSize = 1000;
    private String checkRightAppId;
    private String permissionItemId;
    private EmpMatchConfig empMatchConfig;
    private Long empMatchConfigId;
    private List<ISWCBizDataImportPlugin> extPlugins;
    private Map<String, Object> extParams = new HashMap<>();
    /**
     * Keyed by import field id, and null until setFieldMetaCache is called.
     */
    private Map<Long, FieldMeta> fieldMetaCache;
    /**
     * Filled through the live list that getColumnMappings returns, since there is no setter.
     */
    private final List<ColumnMapping> columnMappings = new ArrayList<>();
    /**
     * Maps a target field key to a map from cell text to base-data id, and is built up only by
     * registerFieldMapping.
     */
    private final Map<String, Map<String, Long>> fieldMappings = new HashMap<>();

    /**
     * 列映射：数据列、目标字段，按基础资料区分时带基础资料id
     */
    public static class ColumnMapping {

        /**
         * All three values are fixed by the constructor, so a mapping cannot change after it is
         * built.
         */
        private final int colIndex;
        private final FieldMeta fieldMeta;
        private final Long baseDataId;

        public ColumnMapping(int colIndex, FieldMeta fieldMeta, Long baseDataId) {
            this.colIndex = colIndex;
            this.fieldMeta = fieldMeta;
            this.baseDataId = baseDataId;
        }

        public int getColIndex() {
            return colIndex;
        }

        public FieldMeta getFieldMeta() {
            return fieldMeta;
        }

        public Long getBaseDataId() {
            return baseDataId;
        }
    }

    /**
     * 登记字段映射：导入时该字段的单元格文本先按此映射取基础资料id
     *
     * @param fieldKey 目标实体字段标识
     * @param mapping  单元格文本到基础资料id
     */
    public void registerFieldMapping(String fieldKey, Map<String, Long> mapping) {
        // Merges into any earlier mapping for the same field: new texts are added, and a repeated
        // text takes the later id. Example: registering {A=1} and then {A=2, B=3} leaves {A=2,
        // B=3}.
        fieldMappings.computeIfAbsent(fieldKey, k -> new HashMap<>()).putAll(mapping);
    }

    public Map<String, Long> getFieldMapping(String fieldKey) {
        // For an unregistered field this returns an immutable empty map, so writing into it throws
        // UnsupportedOperationException. For a registered field it returns the live map, so writes
        // change the context.
        return fieldMappings.getOrDefault(fieldKey, Map.of());
    }

    public Object getExtParam(String key) {
        return extParams.get(key);
    }

    /**
     * Writes into the same map that getExtParams returns, so both ways of access see the same
     * entries.
     */
    public void putExtParam(String key, Object value) {
        extParams.put(key, value);
    }

    public Map<String, Object> getExtParams() {
        return extParams;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getFloatingTaskId() {
        return floatingTaskId;
    }

    public void setFloatingTaskId(String floatingTaskId) {
        this.floatingTaskId = floatingTaskId;
    }

    public String getTargetEntity() {
        return targetEntity;
    }

    public void setTargetEntity(String targetEntity) {
        this.targetEntity = targetEntity;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    public int getHeadStartRow() {
        return headStartRow;
    }

    public void setHeadStartRow(int headStartRow) {
        this.headStartRow = headStartRow;
    }

    public int getHeadRowNum() {
        return headRowNum;
    }

    public void setHeadRowNum(int headRowNum) {
        this.headRowNum = headRowNum;
    }

    public boolean isHasImportResultCol() {
        return hasImportResultCol;
    }

    public void setHasImportResultCol(boolean hasImportResultCol) {
        this.hasImportResultCol = hasImportResultCol;
    }

    public void setDetectedFileType(String detectedFileType) {
        this.detectedFileType = detectedFileType;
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

    public int getBatchSize() {
        return batchSize;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    public String getPermissionItemId() {
        return permissionItemId;
    }

    public void setPermissionItemId(String permissionItemId) {
        this.permissionItemId = permissionItemId;
    }

    public void setEmpMatchConfig(EmpMatchConfig empMatchConfig) {
        this.empMatchConfig = empMatchConfig;
    }

    public Long getEmpMatchConfigId() {
        return empMatchConfigId;
    }

    public void setEmpMatchConfigId(Long empMatchConfigId) {
        this.empMatchConfigId = empMatchConfigId;
    }

    public List<ISWCBizDataImportPlugin> getExtPlugins() {
        return extPlugins;
    }

    public void setExtPlugins(List<ISWCBizDataImportPlugin> extPlugins) {
        this.extPlugins = extPlugins;
    }

    public Map<Long, FieldMeta> getFieldMetaCache() {
        return fieldMetaCache;
    }

    public void setFieldMetaCache(Map<Long, FieldMeta> fieldMetaCache) {
        this.fieldMetaCache = fieldMetaCache;
    }

    public List<ColumnMapping> getColumnMappings() {
        return columnMappings;
    }
}
