/*
 * Builds evaluation tasks with person contents, areas and indicators and saves them through
 * bes_evaltask. It then builds tracked-object records in bes_trackevalobjper that point back at a
 * task and a content and carry group scores and per-option vote rows. The order matters: save the
 * task first so that content and indicator rows have ids, then build tracks and votes, which copy
 * those ids, and finally store them with saveTracks.
 */
package kd.hrmp.bes.business.domain.evaltask;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Builders of stored evaluation tasks and tracked object records for the AI input tests.
 */
public final class EvalAITestData {

    private static final HRBaseServiceHelper TASKS = new HRBaseServiceHelper("bes_evaltask");
    /**
     * Tracks are kept in a separate entity from tasks and refer to them only by id.
     */
    private static final HRBaseServiceHelper TRACKS = new HRBaseServiceHelper("bes_trackevalobjper");

    private EvalAITestData() {
    }

    public static DynamicObject task(String name) {
        DynamicObject task = TASKS.generateEmptyDynamicObject();
        task.set("name", name);
        return task;
    }

    /** A person content row; evalType "10" is unscored. */
    public static DynamicObject content(DynamicObject task, String name, String evalType, String needTotal) {
        // score 100, scoreaccuracy 1 and evaledobjtype "10" are the same for every content; only
        // the name, evalType and needTotal vary.
        DynamicObject content = task.getDynamicObjectCollection("contententryentity").addNew();
        content.set("contentname", name);
        content.set("indicatorevaltype", evalType);
        content.set("needtotal", needTotal);
        content.set("evaledobjtype", "10");
        content.set("score", 100);
        content.set("scoreaccuracy", 1);
        return content;
    }

    public static DynamicObject area(DynamicObject content, String acode) {
        DynamicObject area = content.getDynamicObjectCollection("areasubentry").addNew();
        area.set("acode", acode);
        return area;
    }

    /** The area is referenced by its row, so its id is known once the task is saved. */
    public static DynamicObject indicator(DynamicObject content, String name, String type, DynamicObject area, long group) {
        // areacode is copied from the area when this runs, so the area's acode must be set first;
        // a later change to acode does not reach the indicator.
        DynamicObject indicator = content.getDynamicObjectCollection("indicatorsubentry").addNew();
        indicator.set("indicatorname", name);
        indicator.set("indicatortype", type);
        indicator.set("area", area);
        indicator.set("areacode", area.getString("acode"));
        indicator.set("group", group);
        return indicator;
    }

    public static long save(DynamicObject task) {
        TASKS.save(task);
        // The id is read from the same object after the save, so contents and indicators built on
        // it can be used for tracks straight away.
        return task.getLong("id");
    }

    /** groupScores: group id, score, group id, score, … */
    public static DynamicObject track(long taskId, DynamicObject content, String name, String total, Object... groupScores) {
        DynamicObject track = TRACKS.generateEmptyDynamicObject();
        track.set("evaltask", taskId);
        track.set("taskcontentid", content.getLong("id"));
        track.set("pername", name);
        track.set("pernumber", "NO-" + name);
        // A null total leaves totalscore null. Otherwise the string is parsed exactly, so "87.5"
        // becomes 87.5 with its scale kept.
        track.set("totalscore", total == null ? null : new BigDecimal(total));
        // groupScores must have an even length. Each pair adds one groupscoreentry row; for
        // example, (7L, 80) gives groupentryid 7 and groupscore 80. The score is parsed from
        // toString, so ints, strings and decimals all work.
        for (int i = 0; i < groupScores.length; i += 2) {
            DynamicObject row = track.getDynamicObjectCollection("groupscoreentry").addNew();
            row.set("groupentryid", groupScores[i]);
            row.set("groupscore", new BigDecimal(groupScores[i + 1].toString()));
        }
        return track;
    }

    public static DynamicObject votes(DynamicObject track, DynamicObject indicator, String optName, int seq, String votes, String ratio) {
        DynamicObject row = track.getDynamicObjectCollection("noscoreentry").addNew();
        // The indicator's id is copied, so its task must already be saved. The track, not the new
        // row, is returned, so that several vote rows can be chained on one track.
        row.set("indicator", indicator.getLong("id"));
        row.set("optname", optName);
        row.set("optsindicaseq", seq);
        row.set("optvotes", new BigDecimal(votes));
        row.set("optratio", new BigDecimal(ratio));
        return track;
    }

    public static void saveTracks(DynamicObject... tracks) {
        // All tracks are saved in one call; a track that is built but not passed here is never
        // stored.
        TRACKS.save(tracks);
    }
}
