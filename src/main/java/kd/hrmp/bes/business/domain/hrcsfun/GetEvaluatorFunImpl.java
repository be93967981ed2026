/*
 * Runs a batch of configured evaluator functions and merges their outputs into one
 * GetEvaluatorResult. For each parameter, the function record becomes a FunctionItem and then an
 * executable UDFunction, which is called with the parameter's object ids. The returned map of
 * object id to evaluators is stored under that parameter's eval body id. A failing parameter is
 * logged and recorded as the error message, and the loop continues with the remaining parameters.
 */
package kd.hrmp.bes.business.domain.hrcsfun;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.formula.excel.UDFunction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.formula.cal.FormulaAnalysis;
import kd.hr.hbp.business.service.formula.entity.item.FunctionItem;
import kd.hrmp.bes.business.domain.hrcsfun.bo.GetEvaluatorParam;
import kd.hrmp.bes.business.domain.hrcsfun.bo.GetEvaluatorResult;
import kd.hrmp.bes.business.domain.hrcsfun.bo.InnerEvaluatorInfo;

import org.apache.commons.lang3.time.StopWatch;

/**
 * desc::查询考核对象的评估人接口方法
 */
public class GetEvaluatorFunImpl implements InvokeHrcsFunService<GetEvaluatorParam, GetEvaluatorResult> {
    private static final Log LOG = LogFactory.getLog(GetEvaluatorFunImpl.class);


    /**
     * 执行函数
     *
     * @param paramList 函数参数
     * @return 执行结果，{@link GetEvaluatorResult 评估人列表结果}
     */
    @Override
    public GetEvaluatorResult invokeFunction(List<GetEvaluatorParam> paramList) {
        LOG.error("InvokeHrcsFunService.GetEvaluatorFunImpl param: ", paramList);
        // A null or empty list returns a result with only an error message set; it has no rows, so
        // isSuccess reports false.
        if (CollectionUtils.isEmpty(paramList)) {
            GetEvaluatorResult result = new GetEvaluatorResult();
            result.fail("param is empty");
            return result;
        }
        StopWatch sw = new StopWatch();
        sw.start();
        // The content and task ids of the whole result are taken from the first parameter only;
        // those of later parameters are never read.
        GetEvaluatorResult result = new GetEvaluatorResult(paramList.get(0).getEvalContentId(), paramList.get(0).getEvalTaskId());
        for (GetEvaluatorParam getEvaluatorParam : paramList) {
            try {
                DynamicObject functionDO = getEvaluatorParam.getFunctionDO();
                FunctionItem functionItem = FunctionItem.buildFunctionItem(functionDO);
                UDFunction functionExecuteInstance = FormulaAnalysis.getFunctionExecuteInstance(functionItem);
                // The object id set becomes the argument array. The function must return a Map,
                // and the cast below is unchecked, so wrong key or element types show up only when
                // the lists are later read.
                Object invokeResultObj = functionExecuteInstance.call(getEvaluatorParam.getEvalObjIdList().toArray());
                if (!(invokeResultObj instanceof Map)) {
                    throw new KDBizException("return classType error " + invokeResultObj.getClass().getName());
                }
                Map<Long, List<InnerEvaluatorInfo>> invokeResult = (Map<Long, List<InnerEvaluatorInfo>>) invokeResultObj;
                invokeResult.forEach((evalObjId, evaluatorInfo) ->
                        result.addEvaluator(evalObjId, getEvaluatorParam.getEvalBodyDO().getLong("id"), evaluatorInfo)
                );
            } catch (Exception exception) {
                LOG.error("InvokeHrcsFunService.GetEvaluatorFunImpl error: ", exception);
                // Each failure overwrites errorMsg, so after several failures only the last
                // message remains, and rows added by earlier parameters stay in the result.
                result.fail(exception.getMessage());
            }
            // A split measures time since start, so each logged split is cumulative rather than
            // per parameter.
            sw.split();
            LOG.info("InvokeHrcsFunService.GetEvaluatorFunImpl split cost:{}", sw.formatSplitTime());
        }
        LOG.info("InvokeHrcsFunService.GetEvaluatorFunImpl result: {}", result);
        LOG.info("InvokeHrcsFunService.GetEvaluatorFunImpl total cost:{}", sw.formatTime());
        return result;
    }
}
