// Stand-in for the platform's form data model: the form's data entity and its entries.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    DynamicObjectCollection getEntryEntity(String entryKey);

    void setValue(String key, Object value);

    /** Sets a field of a sub-entry row: row index within the sub-entry, parent row index in the entry. */
    void setValue(String key, Object value, int rowIndex, int parentRowIndex);
}
