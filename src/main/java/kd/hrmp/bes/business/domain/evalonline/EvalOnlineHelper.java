/*
 * Helps the online evaluation form turn its content rows into the task's content objects. A form
 * row holds the content id (contentid), name, status and the answers; the content itself, with its
 * settings, indicators, options and evaluated objects, is the bes_evaltask content entry row of
 * that id.
 */
package kd.hrmp.bes.business.domain.evalonline;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class EvalOnlineHelper {

    private static final HRBaseServiceHelper BES_EVALTASK = new HRBaseServiceHelper("bes_evaltask");

    /**
     * 评估内容转换。
     * The bes_evaltask content entry rows (contententryentity) with the given ids, in the
     * order of the ids; ids with no content are left out. contentRows are the form's rows the ids
     * were taken from.
     */
    public List<DynamicObject> evalContentConvertDOList(List<Long> contentIds, DynamicObjectCollection contentRows) {
        Map<Long, DynamicObject> contentById = new HashMap<>(contentIds.size());
        DynamicObject[] evalTasks = BES_EVALTASK.loadDynamicObjectArray(
            new QFilter[]{new QFilter("contententryentity.id", "in", contentIds)});
        for (DynamicObject evalTask : evalTasks) {
            for (DynamicObject content : evalTask.getDynamicObjectCollection("contententryentity")) {
                contentById.put(content.getLong("id"), content);
            }
        }
        return contentIds.stream().map(contentById::get).filter(Objects::nonNull).collect(Collectors.toList());
    }
}
