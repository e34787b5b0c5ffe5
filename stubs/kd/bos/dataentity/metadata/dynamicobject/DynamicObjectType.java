/*
 * Stand-in for the platform's entity type: a named set of properties in the order of the metadata.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements Serializable {

    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addProperty(DynamicProperty property) {
        properties.put(property.getName(), property);
    }

    /** The name shown for the type; an entry row's type shows its key. */
    public LocaleString getDisplayName() {
        return new LocaleString(name);
    }

    public DynamicProperty getProperty(String propertyName) {
        return properties.get(propertyName);
    }

    public DataEntityPropertyCollection getProperties() {
        return new DataEntityPropertyCollection(properties.values());
    }

    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }

    /** Finds the entry property whose rows hold the given field, or null for a header field. */
    public DynamicProperty findEntryOf(String fieldKey) {
        if (properties.containsKey(fieldKey)) {
            return null;
        }
        for (DynamicProperty property : properties.values()) {
            if (property.isEntry() && property.getItemType().getProperty(fieldKey) != null) {
                return property;
            }
        }
        return null;
    }
}
