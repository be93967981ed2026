// Stand-in for the platform's entry (row collection) property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class EntryProp extends DynamicSimpleProperty implements ICollectionProperty {

    public EntryProp(String name, int ordinal) {
        super(name, ordinal);
    }
}
