// Stand-in for the platform's HR entity service: one in-memory entity store per JVM
// (entity name -> id -> object). Loads give copies; saves store copies and assign ids.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private static final Map<String, Map<Long, DynamicObject>> STORE = new ConcurrentHashMap<>();

    private static final AtomicLong SEQUENCE = new AtomicLong(100000L);

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    private Map<Long, DynamicObject> table() {
        return STORE.computeIfAbsent(entityName, name -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public Object save(DynamicObject obj) {
        save(new DynamicObject[] {obj});
        return obj;
    }

    public Object[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            assignIds(obj);
            long id = id(obj.getPkValue());
            DynamicObject stored = table().get(id);
            if (stored == null) {
                table().put(id, copy(obj));
            } else {
                copy(obj).getValues().forEach(stored::set);
            }
        }
        return objs;
    }

    public void update(DynamicObject[] objs) {
        save(objs);
    }

    public void delete(Object[] pks) {
        for (Object pk : pks) {
            table().remove(id(pk));
        }
    }

    public int deleteByFilter(QFilter[] filters) {
        List<DynamicObject> matches = find(filters);
        matches.forEach(obj -> table().remove(id(obj.getPkValue())));
        return matches.size();
    }

    public DynamicObject loadSingle(Object pk) {
        DynamicObject stored = table().get(id(pk));
        return stored == null ? null : copy(stored);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return find(filters).stream().map(HRBaseServiceHelper::copy).toArray(DynamicObject[]::new);
    }

    /** The stored objects with these ids, once each; ids not stored are left out. */
    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return Arrays.stream(pks).map(HRBaseServiceHelper::id).distinct().map(this::loadSingle)
            .filter(Objects::nonNull).toArray(DynamicObject[]::new);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        List<DynamicObject> matches = find(filters);
        return matches.isEmpty() ? null : copy(matches.get(0));
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[] {filter});
    }

    /**
     * selectFields is ignored in this stub, so every stored field comes back. The platform's query
     * loads only the listed fields.
     */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    /**
     * This stub also ignores selectFields and returns the first whole matching object. The
     * platform reads only the listed fields.
     */
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return loadDynamicObject(filters);
    }

    public boolean isExists(Object pk) {
        return pk != null && table().containsKey(id(pk));
    }

    public boolean isExists(QFilter[] filters) {
        return !find(filters).isEmpty();
    }

    public int count(String entityName, QFilter[] filters) {
        return new HRBaseServiceHelper(entityName).find(filters).size();
    }

    /**
     * Row query: one row per matching innermost entry row of the listed paths, holding the listed keys that have
     * a value (an empty column reads as never set).
     */
    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        Map<String, String> keyByPath = new LinkedHashMap<>();
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            keyByPath.put(parts[0], parts.length > 1 ? parts[1] : parts[0]);
        }
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject obj : snapshot()) {
            for (Map<String, DynamicObject> bound : expand(obj, "", keyByPath.keySet(), new LinkedHashMap<>())) {
                if (matchesAll(obj, filters, bound)) {
                    DynamicObject row = new DynamicObject();
                    keyByPath.forEach((path, key) -> {
                        List<Object> values = QFilter.values(obj, "", path, bound);
                        if (!values.isEmpty() && values.get(0) != null) {
                            row.set(key, values.get(0));
                        }
                    });
                    rows.add(row);
                }
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }

    private static List<Map<String, DynamicObject>> expand(DynamicObject node, String prefix, Set<String> paths,
        Map<String, DynamicObject> bound) {
        Set<String> entries = new LinkedHashSet<>();
        for (String path : paths) {
            int dot = path.indexOf('.');
            if (dot > 0 && QFilter.entryRows(node, path.substring(0, dot)) != null) {
                entries.add(path.substring(0, dot));
            }
        }
        List<Map<String, DynamicObject>> result = Collections.singletonList(bound);
        for (String entry : entries) {
            Set<String> subPaths = paths.stream().filter(p -> p.startsWith(entry + "."))
                .map(p -> p.substring(entry.length() + 1)).collect(Collectors.toSet());
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> partial : result) {
                for (DynamicObject row : QFilter.entryRows(node, entry)) {
                    Map<String, DynamicObject> withRow = new LinkedHashMap<>(partial);
                    withRow.put(prefix + entry, row);
                    next.addAll(expand(row, prefix + entry + ".", subPaths, withRow));
                }
            }
            result = next;
        }
        return result;
    }

    private List<DynamicObject> snapshot() {
        synchronized (table()) {
            return new ArrayList<>(table().values());
        }
    }

    private List<DynamicObject> find(QFilter[] filters) {
        return snapshot().stream().filter(obj -> matchesAll(obj, filters, Collections.emptyMap()))
            .collect(Collectors.toList());
    }

    private static boolean matchesAll(DynamicObject obj, QFilter[] filters, Map<String, DynamicObject> bound) {
        return filters == null
            || Arrays.stream(filters).filter(Objects::nonNull).allMatch(filter -> filter.matches(obj, bound));
    }

    private static void assignIds(DynamicObject obj) {
        if (id(obj.getPkValue()) == 0L) {
            obj.set("id", SEQUENCE.incrementAndGet());
        } else {
            SEQUENCE.accumulateAndGet(id(obj.getPkValue()), Math::max);
        }
        for (Object value : obj.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(HRBaseServiceHelper::assignIds);
            }
        }
    }

    private static long id(Object pk) {
        if (pk instanceof DynamicObject) {
            return id(((DynamicObject) pk).getPkValue());
        }
        return pk == null || "".equals(pk) ? 0L : Long.parseLong(pk.toString());
    }

    private static DynamicObject copy(DynamicObject source) {
        DynamicObject target = new DynamicObject(source.getDataEntityType());
        source.getValues().forEach((name, value) -> target.getValues().put(name, copyValue(value)));
        return target;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection target = new DynamicObjectCollection(source.getDynamicObjectType());
            source.forEach(row -> target.add(copy(row)));
            return target;
        }
        return value instanceof DynamicObject ? copy((DynamicObject) value) : value;
    }
}
