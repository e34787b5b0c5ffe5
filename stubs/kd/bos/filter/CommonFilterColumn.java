/* Stand-in for the platform's common filter column: a column of the list's quick filter. */
package kd.bos.filter;

import kd.bos.entity.filter.FilterField;

public class CommonFilterColumn extends FilterColumn {

    public CommonFilterColumn(FilterField filterField) {
        super(filterField);
    }
}
