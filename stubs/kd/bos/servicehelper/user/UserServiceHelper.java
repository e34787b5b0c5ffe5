/* Stand-in for the platform's user service: user info read from the user table bos_user. */
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import standin.DataStore;

public class UserServiceHelper {

    private UserServiceHelper() {
    }

    /** The user's fields by name, or null when no user has the id. */
    public static Map<String, Object> getUserInfoByID(long userId) {
        DynamicObject user = DataStore.get().load("bos_user", userId);
        if (user == null) {
            return null;
        }
        Map<String, Object> info = new HashMap<>();
        for (DynamicProperty property : user.getDataEntityType().getProperties()) {
            info.put(property.getName(), user.get(property.getName()));
        }
        return info;
    }
}
