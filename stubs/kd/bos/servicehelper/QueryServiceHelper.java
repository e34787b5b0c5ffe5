/* Stand-in for the platform's query service over the stand-in's in-memory store. */
package kd.bos.servicehelper;

import kd.bos.orm.query.QFilter;
import standin.DataStore;

public class QueryServiceHelper {

    private QueryServiceHelper() {
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !DataStore.get().query(entityName, filters).isEmpty();
    }
}
