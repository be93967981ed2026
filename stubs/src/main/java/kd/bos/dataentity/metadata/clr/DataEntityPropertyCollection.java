// Stand-in for the platform's property list of an entity type.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    private static final long serialVersionUID = 1L;

    /** The property of that name, or null when the type has none. */
    public IDataEntityProperty get(String name) {
        return stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    public List<ICollectionProperty> getCollectionProperties(boolean onlyDbProperty) {
        return stream().filter(p -> p instanceof ICollectionProperty).map(p -> (ICollectionProperty) p)
            .collect(Collectors.toList());
    }
}
