// Stand-in for the platform's entity object: a type and a map of values (no database behind it).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {

    private final DynamicObjectType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    private final DataEntityState state = new DataEntityState();

    public DynamicObject() {
        this(new DynamicObjectType(null));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType(null) : type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /** The raw values, for the store stand-in. */
    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * Here the first set of a name adds it to the shared type, so that every object of one type
     * gets the same ordinals; the platform's types take their properties from metadata instead.
     */
    public void set(String name, Object value) {
        type.learn(name, value);
        values.put(name, value);
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            String rest = name.substring(dot + 1);
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(rest);
            }
            return head != null && "id".equals(rest) ? head : null;
        }
        if (name.endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        return null;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return isSetToNull(name) ? null : "";
        }
        return String.valueOf(value);
    }

    /** Whether the value under the name, or the reference it navigates, was set to null. */
    private boolean isSetToNull(String name) {
        if (values.containsKey(name)) {
            return true;
        }
        int dot = name.indexOf('.');
        if (dot < 0) {
            return false;
        }
        Object head = get(name.substring(0, dot));
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).isSetToNull(name.substring(dot + 1));
        }
        return head == null && isSetToNull(name.substring(0, dot));
    }

    public long getLong(String name) {
        Number number = toNumber(get(name));
        return number == null ? 0L : number.longValue();
    }

    public int getInt(String name) {
        Number number = toNumber(get(name));
        return number == null ? 0 : number.intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        Number number = toNumber(get(name));
        return number == null || number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal(number.toString());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : "1".equals(value) || "true".equals(value);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection collection = new DynamicObjectCollection(type.getEntryType(name));
        set(name, collection);
        return collection;
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        return value instanceof ILocaleString ? (ILocaleString) value : new LocaleString(value == null ? null : String.valueOf(value));
    }

    static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof DynamicObject) {
            return toNumber(((DynamicObject) value).getPkValue());
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return new BigDecimal(((String) value).trim());
        }
        return null;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
