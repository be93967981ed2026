/*
 * Test builders for evaluation task records. Name and value pairs are applied in order: a
 * DynamicObject[] value is appended to the entry collection of that name, and any other value is
 * set as a field. task saves the result through EvalTaskEntityService so the task and its entry
 * rows get ids.
 */
package kd.hrmp.bes.business.domain.entityservice.evalsubtask;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Builds evaluation tasks for the store: a value given as DynamicObject[] fills an entry.
 */
final class EvalTaskData {

    private EvalTaskData() {
    }

    static DynamicObject row(Object... values) {
        return fill(new DynamicObject(), values);
    }

    /**
     * Varargs wrapper, so nested rows become a DynamicObject[] value that fill adds to an entry.
     */
    static DynamicObject[] rows(DynamicObject... rows) {
        return rows;
    }

    /** A saved task (fresh ids for it and its entry rows). */
    static DynamicObject task(Object... values) {
        EvalTaskEntityService service = new EvalTaskEntityService();
        DynamicObject task = fill(service.generateEmptyDynamicObject(), values);
        service.save(task);
        return task;
    }

    static Set<Long> ids(DynamicObject... objs) {
        // Returns a set, so result order never affects the comparisons and duplicate ids collapse.
        return Stream.of(objs).map(obj -> obj.getLong("id")).collect(Collectors.toSet());
    }

    static DynamicObject fill(DynamicObject obj, Object... values) {
        for (int i = 0; i < values.length; i += 2) {
            // The array check must come first: arrays are added to the named entry, not set as a
            // value.
            if (values[i + 1] instanceof DynamicObject[]) {
                obj.getDynamicObjectCollection((String) values[i]).addAll(Arrays.asList((DynamicObject[]) values[i + 1]));
            } else {
                obj.set((String) values[i], values[i + 1]);
            }
        }
        return obj;
    }
}
