/* Stand-in for the platform's common filter column over a base data field. */
package kd.bos.filter;

import kd.bos.entity.filter.FilterField;

public class CommonBaseDataFilterColumn extends CommonFilterColumn {

    public CommonBaseDataFilterColumn(FilterField filterField) {
        super(filterField);
    }
}
