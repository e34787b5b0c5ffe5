/*
 * Plain settings holder for entry import. Only modelName, importType and headHeight can be read
 * back; the template file name, caption, field annotation and warning text have setters only.
 */
package kd.swc.hsbp.business.export.entity;

/**
 * 分录导入配置：模型名称、导入方式、模板信息与表头高度
 */
public class ImportConfig {

    /**
     * 导入方式
     */
    public enum ImportType {
        /** 部分导入：失败行不影响其他行 */
        Partial
    }

    private String modelName;
    private ImportType importType;
    private String templateFileName;
    private String templateCaption;
    private String fieldAnnotation;
    private String templateWarningInfo;
    /** 分录表头行数，0 表示按分录列结构计算 */
    private int headHeight;

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public ImportType getImportType() {
        return importType;
    }

    public void setImportType(ImportType importType) {
        this.importType = importType;
    }

    public void setTemplateFileName(String templateFileName) {
        this.templateFileName = templateFileName;
    }

    public void setTemplateCaption(String templateCaption) {
        this.templateCaption = templateCaption;
    }

    public void setFieldAnnotation(String fieldAnnotation) {
        this.fieldAnnotation = fieldAnnotation;
    }

    public void setTemplateWarningInfo(String templateWarningInfo) {
        this.templateWarningInfo = templateWarningInfo;
    }

    public int getHeadHeight() {
        return headHeight;
    }

    public void setHeadHeight(int headHeight) {
        this.headHeight = headHeight;
    }
}
