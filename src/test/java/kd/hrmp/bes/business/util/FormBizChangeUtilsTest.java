/*
 * Tests FormBizChangeUtils.setBizChanged on a bes_evaltask object built from the stub types. The
 * tests expect each named field's bizchanged flag to be set or cleared on the header and on every
 * row of its entry. For a reference field, the companion "<name>_id" flag is expected to change
 * too. An unknown name is ignored, unnamed fields are left alone, and the form without a boolean
 * sets the flags.
 */
package kd.hrmp.bes.business.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

class FormBizChangeUtilsTest {

    /**
     * Setting this object on a field makes the stub type learn that field as a reference, together
     * with a "<field>_id" property.
     */
    private static DynamicObject ref(long id) {
        DynamicObject org = new DynamicObject(new DynamicObjectType("bos_org"));
        org.set("id", id);
        return org;
    }

    /** A header with name, org (reference) and note, and two entry rows with name and org. */
    private static DynamicObject task() {
        // The order of the set calls fixes the ordinals: name 0, org 1, org_id 2, note 3, and
        // contententryentity 4 (created by the first getDynamicObjectCollection); entry rows get
        // name 0, org 1, org_id 2.
        DynamicObject task = new DynamicObject(new DynamicObjectType("bes_evaltask"));
        task.set("name", "T");
        task.set("org", ref(1L));
        task.set("note", "n");
        for (long i = 1; i <= 2; i++) {
            DynamicObject row = task.getDynamicObjectCollection("contententryentity").addNew();
            row.set("name", "C" + i);
            row.set("org", ref(i));
        }
        return task;
    }

    /**
     * Looks the key up in the object's type to find the bit to read; a key that the type never
     * learned gives a NullPointerException.
     */
    private static boolean flag(DynamicObject obj, String key) {
        int ordinal = obj.getDataEntityType().getProperties().get(key).getOrdinal();
        return obj.getDataEntityState().isBizChanged(ordinal);
    }

    @Test
    void setsAndClearsNamedFieldsOnHeaderReferenceIdAndEveryEntryRow() {
        DynamicObject task = task();

        // "unknown" is a property of neither the header nor the entry type, and the call must not
        // throw.
        FormBizChangeUtils.setBizChanged(task, true, "name", "org", "unknown");

        for (DynamicObject obj : new DynamicObject[] {task, task.getDynamicObjectCollection("contententryentity").get(0),
            task.getDynamicObjectCollection("contententryentity").get(1)}) {
            assertTrue(flag(obj, "name"));
            assertTrue(flag(obj, "org"));
            assertTrue(flag(obj, "org_id"));
        }
        // note was not named, so it stays false.
        assertFalse(flag(task, "note"));

        // Clearing "org" must also clear org_id on the header and on every row, while name keeps
        // the true set above.
        FormBizChangeUtils.setBizChanged(task, false, "org");

        DynamicObject row = task.getDynamicObjectCollection("contententryentity").get(1);
        assertFalse(flag(task, "org"));
        assertFalse(flag(task, "org_id"));
        assertFalse(flag(row, "org"));
        assertFalse(flag(row, "org_id"));
        assertTrue(flag(task, "name"));
        assertTrue(flag(row, "name"));

        // the form without a flag marks the fields as changed
        FormBizChangeUtils.setBizChanged(task, "org", "note");
        assertTrue(flag(task, "org"));
        assertTrue(flag(task, "note"));
        // Reaching a row's org_id shows that the form without a flag also walks the entry rows.
        assertTrue(flag(row, "org_id"));
    }
}
