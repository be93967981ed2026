// Stand-in for the platform's reference (base data) property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BasedataProp extends DynamicSimpleProperty {

    public BasedataProp(String name, int ordinal) {
        super(name, ordinal);
    }
}
