/*
 * Builds a comma-separated select string covering every field of an entity, expanding each entry
 * into "entry.field" names, for loads that need the whole object.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

/**
 * 实体元数据服务
 */
public class SWCEntityServiceHelper {

    private SWCEntityServiceHelper() {
    }

    /**
     * 实体全部字段的查询串，以逗号分隔；分录字段写作“分录标识.字段标识”，不含分录行号 seq
     */
    public static String getSelectProperties(String entityName) {
        List<String> selects = new ArrayList<>();
        for (DynamicProperty property : EntityMetadataCache.getDataEntityType(entityName).getProperties()) {
            // A property without an item type is a plain field; one with an item type is an entry
            // whose fields are listed instead of the entry itself.
            DynamicObjectType itemType = property.getItemType();
            if (itemType == null) {
                selects.add(property.getName());
                continue;
            }
            // Only one level is expanded. Example: name plus entryentity with fieldvalue and seq
            // gives "name,entryentity.fieldvalue".
            for (DynamicProperty entryProperty : itemType.getProperties()) {
                if (!"seq".equals(entryProperty.getName())) {
                    selects.add(property.getName() + "." + entryProperty.getName());
                }
            }
        }
        return String.join(",", selects);
    }
}
