/*
 * Renders one scored evaluation result into text through FreeMarker templates s01 to s04, one
 * static method per scored mode type. Every method calls groupSort on the result first. It then
 * serialises the result with fastjson and parses it back into a HashMap, so templates read its
 * JSON properties at top level. Nothing here catches exceptions, and EvalAIServiceHelper does not
 * catch them either, so a template failure reaches its caller.
 */
package kd.hrmp.bes.business.domain.evaltask.aiInfoHelper;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import kd.hrmp.bes.business.domain.evaltask.EvalTaskAIDomainServiceImpl;
import kd.hrmp.bes.business.domain.evaltask.aidto.EvalObjectResultDtoAi;

public class EvalScoreInfoHelper {
    private static final EvalTaskAIDomainServiceImpl evalTaskAIService = new EvalTaskAIDomainServiceImpl();
    public static String scoreWithEvalAndIndGroup(EvalObjectResultDtoAi evalObjectResultInfo) {
        // 处理带评分带评语并且有指标分组的情况
        //排序
        evalTaskAIService.groupSort(evalObjectResultInfo);
        return FreeMarkerTemplateService.getInstance().processTemplate("s01.ftl", JSON.parseObject(JSON.toJSONString(evalObjectResultInfo),HashMap.class));
    }
    /**
     * Sorting happens even without indicator grouping, unlike the unscored variants, which skip
     * groupSort for those cases.
     */
    public static String scoreWithEvalNoIndGroup(EvalObjectResultDtoAi evalObjectResultInfo) {
        // 处理带评分带评语并且无指标分组的情况
        //排序
        evalTaskAIService.groupSort(evalObjectResultInfo);
        return FreeMarkerTemplateService.getInstance().processTemplate("s02.ftl", JSON.parseObject(JSON.toJSONString(evalObjectResultInfo),HashMap.class));
    }
    public static String scoreNoEvalWithIndGroup(EvalObjectResultDtoAi evalObjectResultInfo) {
        // 处理带评分但无评语并且有指标分组的情况
        evalTaskAIService.groupSort(evalObjectResultInfo);
        return FreeMarkerTemplateService.getInstance().processTemplate("s03.ftl", JSON.parseObject(JSON.toJSONString(evalObjectResultInfo),HashMap.class));
    }
    public static String scoreNoEvalNoIndGroup(EvalObjectResultDtoAi evalObjectResultInfo) {
        // 处理带评分无评语并且无指标分组的情况
        evalTaskAIService.groupSort(evalObjectResultInfo);
        return  FreeMarkerTemplateService.getInstance().processTemplate("s04.ftl", JSON.parseObject(JSON.toJSONString(evalObjectResultInfo),HashMap.class));
    }

}
