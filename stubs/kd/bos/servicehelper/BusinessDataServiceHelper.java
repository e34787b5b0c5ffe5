/* Stand-in for the platform's business data service over the stand-in's in-memory store. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import standin.DataStore;

public class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    /** The record with the primary key, or null. */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        return DataStore.get().load(entityName, pk);
    }

    /** The first record that passes the filters, or null; every field is read. */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        return DataStore.get().query(entityName, filters).stream().findFirst().orElse(null);
    }

    /** The records that pass the filters; every field is read. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return DataStore.get().query(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** A new record of the entity, not yet stored. */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }
}
