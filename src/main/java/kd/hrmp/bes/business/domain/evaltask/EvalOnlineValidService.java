/*
 * Declares the online evaluation checks: the indicator completeness and reason rules of a content,
 * and the evaluator's standing in the task (still assigned, objects still assigned, evaluator limit
 * reached, result already submitted). Messages are "" when nothing blocks the evaluator.
 */
package kd.hrmp.bes.business.domain.evaltask;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hrmp.bes.common.dto.LoginParamDTO;
import kd.hrmp.bes.common.dto.ResultObjectDTO;

/**
 * 线上校验业务接口
 */
public interface EvalOnlineValidService {

    /**
     * 单被评价对象必填校验
     */
    List<String> onePerIndicatorMustFillValid(Long evalObjId, Map<Long, List<ResultObjectDTO>> evalObjResultObjListMap,
        DynamicObject content);

    /**
     * 未填写的必填指标及缺少理由的指标名称
     */
    List<String> tipIndicatorMust(List<ResultObjectDTO> resultObjectDTOList, DynamicObject content);

    /**
     * 多被评价对象必填校验, 按被评价对象名称
     */
    Map<String, List<String>> mulPerIndicatorMustFillValid(IFormView view,
        Map<Long, List<ResultObjectDTO>> evalObjResultObjListMap, DynamicObject content);

    /**
     * 必填指标id
     */
    List<Long> mustFillIndicatorId(DynamicObject content);

    String getIndicatorNameByContent(Long indicatorId, DynamicObject content);

    /**
     * 需填写理由的指标: 数值指标的分数区间, 其他指标需理由的选项
     */
    Map<Long, List<String>> mustFillIndicatorIdOptName(DynamicObject content);

    List<DynamicObject> getIndicatorIdListByContent(DynamicObject content);

    /**
     * 评价者仍被分配的被评价对象分录id
     */
    List<Long> validEvalObjDel(LoginParamDTO loginParam, DynamicObject evalTask, DynamicObject content,
        String evaluatorEnum);

    /**
     * 评价者是否已被移除
     */
    String validEvaluatorDel(Long evalTaskId, Long contentId, LoginParamDTO loginParam, DynamicObject evalTask,
        String evaluatorEnum);

    /**
     * 评价者人数是否已达上限
     */
    String overEvaluatorMaxLimit(IFormView view, LoginParamDTO loginParam, Long evalObjEntryId,
        DynamicObject evalTask, DynamicObject content, String evaluatorEnum);

    /**
     * 评价是否已被完成
     */
    String mutuallyRepeat(LoginParamDTO loginParam, List<Long> evalObjList, DynamicObject evalTask,
        DynamicObject content, String evaluatorEnum);
}
