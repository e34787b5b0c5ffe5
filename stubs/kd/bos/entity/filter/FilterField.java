/* Stand-in for the platform's filter field: the entity field behind a filter column. */
package kd.bos.entity.filter;

public class FilterField {

    private final String fieldName;
    private final String refEntityId;

    public FilterField(String fieldName, String refEntityId) {
        this.fieldName = fieldName;
        this.refEntityId = refEntityId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getRefEntityId() {
        return refEntityId;
    }
}
