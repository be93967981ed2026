/*
 * Builds in-memory DynamicObjects for the save-check tests. obj fills fields from alternating
 * key/value pairs, add appends rows to a named entry collection of a parent, and the indicator
 * helpers fill the fields the checks read. Each indicator and option gets a new id from one shared
 * counter, which option uses to point back at its indicator.
 */
package kd.hrmp.bes.business.domain.checkservice;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

/** Small builders for the rows the save checks read. */
final class CheckData {

    /**
     * Shared by all check tests; the first id is 7_000_001.
     */
    private static final AtomicLong IDS = new AtomicLong(7_000_000L);

    private CheckData() {
    }

    static long newId() {
        return IDS.incrementAndGet();
    }

    /**
     * Keys and values alternate; an odd count fails with an index error and a non-String key fails
     * the cast.
     */
    static DynamicObject obj(Object... keyValues) {
        DynamicObject obj = new DynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return obj;
    }

    /**
     * Rows are appended in the order given and the parent is returned, so calls can be nested
     * inside a task or content builder.
     */
    static DynamicObject add(DynamicObject parent, String entry, DynamicObject... rows) {
        for (DynamicObject row : rows) {
            parent.getDynamicObjectCollection(entry).add(row);
        }
        return parent;
    }

    /**
     * Goes through String.valueOf, so an int such as 60 becomes BigDecimal 60 with scale 0.
     */
    static BigDecimal dec(Object value) {
        return new BigDecimal(String.valueOf(value));
    }

    /** A numeric indicator of the scoring area. */
    static DynamicObject number(String name, int weight, int min, int max) {
        // Area code "0" is the scoring area and type "C" numeric; weight and the min/max range are
        // BigDecimal.
        return obj("id", newId(), "areacode", "0", "indicatortype", "C", "indicatorname", name,
                "weight", dec(weight), "minimum", dec(min), "maximum", dec(max));
    }

    /** An option indicator of the scoring area. */
    static DynamicObject select(String name, int weight) {
        return obj("id", newId(), "areacode", "0", "indicatortype", "A", "indicatorname", name, "weight", dec(weight));
    }

    static DynamicObject option(DynamicObject indicator, int score) {
        // The option points at its indicator by the indicator's id, not by the object.
        return obj("id", newId(), "indicator", indicator.getLong("id"), "optscore", dec(score));
    }

    /** The total-score indicator of the overall area. */
    static DynamicObject totalScore(int max) {
        // Area "2" is the overall area, with classify "2"; the range is 0 to max.
        return obj("areacode", "2", "indicatortype", "C", "indicatorclassify", "2", "indicatorname", "总分",
                "minimum", dec(0), "maximum", dec(max));
    }
}
