/*
 * Task lookups on bes_evaltask for the module's own code: the whole task by id, and the no-login
 * setting of one of its contents.
 */
package kd.hrmp.bes.business.domain.evaltask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Domain service of evaluation tasks (bes_evaltask): the task lookups the module's own code uses.
 */
public class EvalTaskDomainServiceImpl {

    private static final HRBaseServiceHelper BES_EVALTASK = new HRBaseServiceHelper("bes_evaltask");

    /**
     * The whole task with its content rows and their sub-entries.
     */
    public DynamicObject queryById(Long curTaskId) {
        return BES_EVALTASK.loadSingle(curTaskId);
    }

    /**
     * 获取免登录参数设置。
     * The rule of EvalTaskComValidatorService on the stored task and content; ""
     * when the task or content is gone.
     */
    public String getNoLoginSettingParam(Long taskId, Long contentId) {
        DynamicObject evalTask = queryById(taskId);
        if (evalTask == null) {
            return "";
        }
        for (DynamicObject content : evalTask.getDynamicObjectCollection("contententryentity")) {
            if (content.getLong("id") == contentId) {
                return new EvalTaskComValidatorService().getNoLoginSettingParam(evalTask, content);
            }
        }
        return "";
    }
}
