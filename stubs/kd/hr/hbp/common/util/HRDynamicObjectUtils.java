/*
 * Stand-in for the HR layer's data object helpers: copies the values of one record onto another of
 * the same type, entry rows included, leaving the primary key and the ignored properties alone.
 */
package kd.hr.hbp.common.util;

import java.util.Collections;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Collections.emptySet());
    }

    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreProperties) {
        for (DynamicProperty property : source.getDataEntityType().getProperties()) {
            String name = property.getName();
            if ("id".equals(name) || ignoreProperties.contains(name) || !target.containsProperty(name)) {
                continue;
            }
            if (property.isEntry()) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                rows.clear();
                for (DynamicObject row : source.getDynamicObjectCollection(name)) {
                    copy(row, rows.addNew());
                }
            } else {
                target.set(name, source.get(name));
            }
        }
    }
}
