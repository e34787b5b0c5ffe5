/*
 * Binds one entity name at construction, then runs single-row loads and existence checks against
 * that entity through the platform's data services.
 */
package kd.swc.hsbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 单实体数据服务
 */
public class SWCDataServiceHelper {

    private final String entityName;

    public SWCDataServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /**
     * 查询满足条件的第一条数据，无数据时返回 null
     */
    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        // Only the properties listed in selectProperties are filled on the returned object.
        return BusinessDataServiceHelper.loadSingle(entityName, selectProperties, filters);
    }

    /**
     * 是否存在满足条件的数据
     */
    public boolean isExists(QFilter[] filters) {
        return QueryServiceHelper.exists(entityName, filters);
    }
}
