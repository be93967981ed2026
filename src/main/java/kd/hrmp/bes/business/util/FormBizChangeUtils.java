/*
 * Marks or clears the business-changed flag of the named fields on a dynamic object and on every
 * row of its entry collections. The two-argument form delegates with true, so it sets the flag.
 * For a base-data field, the companion property whose key ends in _id gets the same flag. Each
 * entry collection is scanned with the same keys. Keys missing from the header or entry type are
 * skipped without error.
 */
package kd.hrmp.bes.business.util;

import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

import org.apache.commons.collections.CollectionUtils;

/**
 * 字段业务变化工具类
 */
public class FormBizChangeUtils {

    /**
     * Lazy holder: the instance is created on the first call to getInstance, and class
     * initialisation makes that thread-safe. All other methods are static and need no instance.
     */
    private static class Holder {
        private static final FormBizChangeUtils INSTANCE = new FormBizChangeUtils();
    }

    public static FormBizChangeUtils getInstance() {
        return FormBizChangeUtils.Holder.INSTANCE;
    }

    /**
     * 根据数据[基础数据字段]和data entity property去设置业务变化
     *
     * @param dataEntity 一条数据
     * @param propKeys   需要设置业务变化的字段标识
     */
    public static void setBizChanged(DynamicObject dataEntity, String... propKeys) {
        // Defaults isChanged to true, so this overload marks the fields as changed.
        setBizChanged(dataEntity, true, propKeys);
    }

    /**
     * 根据数据[基础数据字段]和data entity property去设置业务变化
     *
     * @param dataEntity 一条数据
     * @param isChanged  业务变化标识
     * @param propKeys   需要设置业务变化的字段标识
     */
    public static void setBizChanged(DynamicObject dataEntity, boolean isChanged, String... propKeys) {
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        for (String propKey : propKeys) {
            IDataEntityProperty property = properties.get(propKey);
            if (property != null) {
                // Flags are addressed by the property's ordinal in the header type, not by its
                // key.
                dataEntityState.setBizChanged(property.getOrdinal(), isChanged);
                // 如果字段类型是基础资料属性，设置基础资料id属性的业务变化
                if (property instanceof BasedataProp) {
                    // For example, with the key org as a base-data field, org_id is also updated
                    // if the type declares it.
                    property = properties.get(propKey + "_id");
                    Optional.ofNullable(property).ifPresent(p -> dataEntityState.setBizChanged(p.getOrdinal(), isChanged));
                }
            }
        }
        // 获取所有集合字段属性，根据标识设置集合字段的字段业务变化标识
        List<ICollectionProperty> collectionProperties = properties.getCollectionProperties(false);
        // Only entry properties are handled, and other collection properties are passed over.
        // Every entry collection is checked for all keys, so a key present on both the header and
        // an entry is flagged in both.
        for (ICollectionProperty collectionProperty : collectionProperties) {
            if (collectionProperty instanceof EntryProp) {
                String entryKey = collectionProperty.getName();
                DynamicObjectCollection entryColl = dataEntity.getDynamicObjectCollection(entryKey);
                // 设置集合字段中对应字段的业务变化
                entryPropertyBizChange(isChanged, entryColl, propKeys);
            }
        }
    }

    /**
     * A null or empty collection does nothing. Property lookup uses the collection's row type and
     * is repeated for each row and key.
     */
    private static void entryPropertyBizChange(boolean isChanged, DynamicObjectCollection entryColl, String[] propKeys) {
        if (CollectionUtils.isNotEmpty(entryColl)) {
            for (DynamicObject entryDynamicObject : entryColl) {
                DataEntityState entryEntityState = entryDynamicObject.getDataEntityState();
                for (String propKey : propKeys) {
                    DataEntityPropertyCollection entityProperties = entryColl.getDynamicObjectType().getProperties();
                    IDataEntityProperty prop = entityProperties.get(propKey);
                    // 判断字段属性是否存在
                    if (prop != null) {
                        // 设置字段业务变化
                        entryEntityState.setBizChanged(prop.getOrdinal(), isChanged);
                    }
                    if (prop instanceof BasedataProp) {
                        IDataEntityProperty propId = entityProperties.get(propKey + "_id");
                        if (propId != null) {
                            // 设置基础资料id字段业务变化
                            entryEntityState.setBizChanged(propId.getOrdinal(), isChanged);
                        }
                    }
                }
            }
        }
    }
}
