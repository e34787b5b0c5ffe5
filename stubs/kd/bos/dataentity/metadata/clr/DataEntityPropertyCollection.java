/* Stand-in for the platform's collection of an entity type's properties, in the order of the metadata. */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityPropertyCollection extends ArrayList<DynamicProperty> {

    public DataEntityPropertyCollection(Collection<DynamicProperty> properties) {
        super(properties);
    }
}
