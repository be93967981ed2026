/*
 * Tests how the group count of an evaluation content is derived from its indicator rows, its area
 * codes and its needtotal flag.
 */
package kd.hrmp.bes.business.domain.evaltask.aiInfoHelper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class EvalTaskAIHelperTest {

    /**
     * Builds three areas with ids 11, 12 and 13 and codes "0", "1" and "2". The varargs are read
     * as (area id, group id) pairs, so the array must have an even length.
     */
    private static DynamicObject content(String needTotal, long... areaAndGroup) {
        DynamicObject content = new DynamicObject();
        content.set("needtotal", needTotal);
        String[] codes = {"0", "1", "2"};
        for (int i = 0; i < codes.length; i++) {
            DynamicObject area = content.getDynamicObjectCollection("areasubentry").addNew();
            area.set("id", 11L + i);
            area.set("acode", codes[i]);
        }
        for (int i = 0; i < areaAndGroup.length; i += 2) {
            DynamicObject indicator = content.getDynamicObjectCollection("indicatorsubentry").addNew();
            indicator.set("area", areaAndGroup[i]);
            indicator.set("group", areaAndGroup[i + 1]);
        }
        return content;
    }

    @Test
    void getGroupCountWithAndWithoutTotalArea() {
        // score area (11) groups 5, 7, 5 and an ungrouped row; open area (12) group 5; total area (13) group 9
        long[] indicators = {11, 5, 11, 7, 11, 5, 11, 0, 12, 5, 13, 9};
        // Groups are counted distinct per area: area 11 has {5, 7} and area 12 has {5}, which
        // gives 3. A needtotal of "1" adds area 13's group 9, which gives 4.
        assertEquals(3, EvalTaskAIHelper.getGroupCount(content("0", indicators)));
        assertEquals(4, EvalTaskAIHelper.getGroupCount(content("1", indicators)));
    }

    @Test
    void getGroupCountIsZeroWithoutGroupedScoreOrOpenIndicators() {
        // Here the total area's group is not counted, because no score or open area indicator has
        // a group. A null content also gives 0.
        assertEquals(0, EvalTaskAIHelper.getGroupCount(content("1", 11, 0, 13, 9)));
        assertEquals(0, EvalTaskAIHelper.getGroupCount(null));
    }
}
