/*
 * Serializable candidate column for a report display scheme. It holds display settings such as
 * name, width, alignment and secondary header, and nests children to form a tree. Width is an
 * Integer and can stay null, while the two flags default to false.
 */
package kd.swc.hsbp.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 报表展示方案的候选列：左树的一个节点，fieldValue 为节点 id，hasChild 决定是否为叶子节点
 */
public class RptDisplayColumnEntity implements Serializable {

    /**
     * A fixed version id keeps instances serialized before a field change readable afterwards.
     */
    private static final long serialVersionUID = 1L;

    private String fieldValue;
    private String fieldName;
    private String displayName;
    private Integer columnWidth;
    private String alignment;
    private String fieldAlias;
    private String fieldType;
    private String secondaryHeader;
    private boolean isDefault;
    /**
     * Set independently of children, so a node can be flagged as having children while its list is
     * null or empty.
     */
    private boolean hasChild;
    private List<RptDisplayColumnEntity> children;

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Integer getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(Integer columnWidth) {
        this.columnWidth = columnWidth;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getSecondaryHeader() {
        return secondaryHeader;
    }

    public void setSecondaryHeader(String secondaryHeader) {
        this.secondaryHeader = secondaryHeader;
    }

    public boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean hasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public List<RptDisplayColumnEntity> getChildren() {
        return children;
    }

    public void setChildren(List<RptDisplayColumnEntity> children) {
        this.children = children;
    }

    @Override
    public String toString() {
        // Only fieldValue and fieldName are printed.
        return "RptDisplayColumnEntity[fieldValue=" + fieldValue + ", fieldName=" + fieldName + "]";
    }
}
