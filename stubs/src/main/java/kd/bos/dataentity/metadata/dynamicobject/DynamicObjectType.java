// Stand-in for the platform's entity type: no schema file, it learns its properties as they are used.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public class DynamicObjectType {

    private final String name;

    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    private final Map<String, DynamicObjectType> entryTypes = new HashMap<>();

    private String displayName;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The entity's display name, as the host (here, the tests) sets it. */
    public LocaleString getDisplayName() {
        return new LocaleString(displayName);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public synchronized DynamicObjectType getEntryType(String entryName) {
        return entryTypes.computeIfAbsent(entryName, DynamicObjectType::new);
    }

    /**
     * Unlike the platform's type, whose properties come from entity metadata, here a name is added
     * on first use with the next ordinal; dotted names and repeats are skipped, and a reference
     * also adds "_id".
     */
    public synchronized void learn(String propName, Object value) {
        if (properties.get(propName) != null || propName.contains(".")) {
            return;
        }
        int ordinal = properties.size();
        if (value instanceof DynamicObject) {
            properties.add(new BasedataProp(propName, ordinal));
            learn(propName + "_id", null);
        } else if (value instanceof DynamicObjectCollection) {
            properties.add(new EntryProp(propName, ordinal));
        } else {
            properties.add(new DynamicSimpleProperty(propName, ordinal));
        }
    }
}
