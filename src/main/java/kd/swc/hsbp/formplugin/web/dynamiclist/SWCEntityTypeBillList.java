/*
 * A BillList whose overridden getEntityType always returns the MainEntityType passed to its
 * constructor.
 */
package kd.swc.hsbp.formplugin.web.dynamiclist;

import kd.bos.entity.MainEntityType;
import kd.bos.list.BillList;

/**
 * 使用指定实体类型的表格控件
 */
public class SWCEntityTypeBillList extends BillList {

    private final MainEntityType entityType;

    public SWCEntityTypeBillList(MainEntityType entityType) {
        this.entityType = entityType;
    }

    @Override
    public MainEntityType getEntityType() {
        return entityType;
    }
}
