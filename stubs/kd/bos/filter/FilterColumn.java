/* Stand-in for the platform's filter column of a list's filter container. */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.FilterField;

public class FilterColumn {

    private final FilterField filterField;
    private boolean mustInput;
    private List<Object> defaultValues = new ArrayList<>();

    public FilterColumn(FilterField filterField) {
        this.filterField = filterField;
    }

    public FilterField getFilterField() {
        return filterField;
    }

    public String getFieldName() {
        return filterField.getFieldName();
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public List<Object> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(List<Object> defaultValues) {
        this.defaultValues = defaultValues;
    }
}
