/*
 * Tests the combined submission checks of EvalTaskComValidatorService on the shared real-name task
 * from OnlineData. Each call returns a map from a check code to its message, or an empty map when
 * no check fails. The last argument switches the checks from the current content to the whole
 * task.
 */
package kd.hrmp.bes.business.domain.evaltask;

import static java.util.Collections.emptyMap;
import static java.util.Collections.singletonMap;
import static kd.hrmp.bes.business.domain.evaltask.EvalOnlineValidServiceImplTest.CONTENT_INVALID;
import static kd.hrmp.bes.business.domain.evaltask.EvalOnlineValidServiceImplTest.OBJ_DONE;
import static kd.hrmp.bes.business.domain.evaltask.EvalOnlineValidServiceImplTest.TASK_INVALID;
import static kd.hrmp.bes.business.domain.evaltask.OnlineData.id;
import static kd.hrmp.bes.business.domain.evaltask.OnlineData.realName;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.hrmp.bes.business.domain.evalonline.EvalOnlineViewDateModelService;
import kd.hrmp.bes.common.enums.EvalValidTypeEnum;

class EvalTaskComValidatorServiceTest {

    private final EvalTaskComValidatorService service = new EvalTaskComValidatorService();

    private final EvalOnlineViewDateModelService model = new EvalOnlineViewDateModelService();

    /**
     * JUnit makes a new instance for each test method, so the status change made below does not
     * reach the other test.
     */
    private final OnlineData.RealNameTask t = new OnlineData.RealNameTask();

    @Test
    void submissionChecksOfARealNameEvaluator() {
        assertEquals(emptyMap(),
            service.evalOnlineComValidAddFinishAddOverEvaluatorLimit(t.view, t.me, id(t.a), t.task, t.content, false));
        // X is a person of the first content for whom this evaluator has no subtask, so X counts
        // as removed.
        assertEquals(singletonMap(EvalValidTypeEnum.OBJ_DEL_ENUM.getCode(), "抱歉，当前人员已在当前测评任务中移除。"),
            service.evalOnlineComValid(t.view, t.me, id(t.x), t.task, t.content, false));
        assertEquals(singletonMap(EvalValidTypeEnum.SUBTASK_FINISH_ENUM.getCode(), OBJ_DONE),
            service.evalOnlineComValidAddFinish(t.view, t.me, id(t.b), t.task, t.content, false));
        // Only the loaded task object is changed, not the store, and the status check then wins
        // over the other checks.
        t.task.set("evaltaskstatus", "D");
        assertEquals(singletonMap(EvalValidTypeEnum.EVAL_TASK_STATUS_ENUM.getCode(),
                "抱歉，当前测评任务已暂停，请留意消息通知，重新启动后再进行评价。"),
            service.evalOnlineComValidAddFinishAddOverEvaluatorLimit(t.view, t.me, id(t.a), t.task, t.content, false));
    }

    @Test
    void removedEvaluatorContentsAndObjectsAreToldApart() {
        assertEquals(singletonMap(EvalValidTypeEnum.EVALUATOR_DEL_ENUM.getCode(), TASK_INVALID),
            service.evalOnlineComValid(t.view, realName(t.taskId, 7003L), id(t.a), t.task, t.content, false));
        assertEquals(singletonMap(EvalValidTypeEnum.EVALUATOR_CON_DEL_ENUM.getCode(), CONTENT_INVALID),
            service.evalOnlineComValid(t.view, t.me, id(t.d), t.task, model.getEvalContentById(t.view, id(t.second)),
                false));
        // on the last content every content is checked, then every object
        assertEquals(singletonMap(EvalValidTypeEnum.EVALUATOR_CON_DEL_ENUM.getCode(),
                "抱歉，您的测评内容“Second”已失效。"),
            service.evalOnlineComValid(t.view, t.me, id(t.a), t.task, t.content, true));
        // A subtask for 7001 on D makes the second content valid for him, so the next failing
        // check is X in the first content.
        t.data.subtask(t.second, t.d, "A", "evalinternalper", 7001L);
        assertEquals(singletonMap(EvalValidTypeEnum.EVALUATOR_CON_OBJ_DEL_ENUM.getCode(),
                "First:“X”已在当前测评任务中移除，关闭弹窗继续对其他对象进行评价。"),
            service.evalOnlineComValid(t.view, t.me, id(t.a), t.task, t.content, true));
        // each content's own objects are checked: X once, none of the second content's
        assertEquals("First:“X”已在当前测评任务中移除，关闭弹窗继续对其他对象进行评价。",
            service.validCommitAllByEvalTask(t.view, t.task, t.content, t.me, t.kind));
    }
}
