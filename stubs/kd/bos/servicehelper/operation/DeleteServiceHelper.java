/* Stand-in for the platform's delete service: removes the records that pass the filters from the store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.DataStore;

public class DeleteServiceHelper {

    private DeleteServiceHelper() {
    }

    public static int delete(String entityName, QFilter[] filters) {
        int count = 0;
        for (DynamicObject record : DataStore.get().query(entityName, filters)) {
            count += DataStore.get().delete(entityName, record.getPkValue()) ? 1 : 0;
        }
        return count;
    }
}
