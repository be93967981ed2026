/*
 * Renders one unscored evaluation result into text with a FreeMarker template, one static method
 * and template file (ns01 to ns08) per mode type. The two methods with comments and indicator
 * grouping first call groupSort on the result. They then pass a HashMap made by a fastjson round
 * trip, so templates see the result's JSON properties at top level. The other six skip groupSort
 * and pass the object itself under the single key evalObjectResult.
 */
package kd.hrmp.bes.business.domain.evaltask.aiInfoHelper;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hrmp.bes.business.domain.evaltask.EvalTaskAIDomainServiceImpl;
import kd.hrmp.bes.business.domain.evaltask.aidto.EvalObjectResultDtoAi;

public class EvalNoScoreInfoHelper {
    private static final Log LOGGER = LogFactory.getLog(EvalNoScoreInfoHelper.class);
    /**
     * Static service instance shared by all calls; used here only for groupSort.
     */
    private static final EvalTaskAIDomainServiceImpl evalTaskAIService = new EvalTaskAIDomainServiceImpl();
    /**
     * groupSort runs before serialisation, so any ordering it applies is what the JSON copy and
     * the template see. No exception is caught here.
     */
    public static String nonScoreWithEvalAndIndGroupWithTotalArea(EvalObjectResultDtoAi evalObjectResultInfo) {
        // 处理无评分但有评语和指标分组的总体评估
        //排序
        evalTaskAIService.groupSort(evalObjectResultInfo);
        return FreeMarkerTemplateService.getInstance().processTemplate("ns01.ftl", JSON.parseObject(JSON.toJSONString(evalObjectResultInfo),HashMap.class));
    }
    public static String nonScoreWithEvalAndIndGroupWithoutTotalArea(EvalObjectResultDtoAi evalObjectResultInfo) {
        // 处理无评分但有评语和指标分组的无总体评估
        //排序
        evalTaskAIService.groupSort(evalObjectResultInfo);
        return FreeMarkerTemplateService.getInstance().processTemplate("ns02.ftl", JSON.parseObject(JSON.toJSONString(evalObjectResultInfo),HashMap.class));
    }
    /**
     * From here on the object goes into a one-entry map, so templates reach its fields through
     * evalObjectResult, not at top level.
     */
    public static String nonScoreWithEvalNoIndGroupWithTotalArea(EvalObjectResultDtoAi evalObjectResultInfo) {
        // 处理无评分但有评语和无指标分组的总体评估
        Map<String, Object> dataModel = new HashMap<>(1);
        dataModel.put("evalObjectResult", evalObjectResultInfo);
        return FreeMarkerTemplateService.getInstance().processTemplate("ns03.ftl", dataModel);
    }
    public static String nonScoreWithEvalNoIndGroupWithoutTotalArea(EvalObjectResultDtoAi evalObjectResultInfo) {
        // 处理无评分但有评语和无指标分组的无总体评估
        Map<String, Object> dataModel = new HashMap<>(1);
        dataModel.put("evalObjectResult", evalObjectResultInfo);
        return FreeMarkerTemplateService.getInstance().processTemplate("ns04.ftl", dataModel);
    }
    public static String nonScoreNoEvalWithIndGroupWithTotalArea(EvalObjectResultDtoAi evalObjectResultInfo) {
        // 处理无评语但有指标分组的总体评估
        Map<String, Object> dataModel = new HashMap<>(1);
        dataModel.put("evalObjectResult", evalObjectResultInfo);
        return FreeMarkerTemplateService.getInstance().processTemplate("ns05.ftl", dataModel);
    }
    public static String nonScoreNoEvalWithIndGroupWithoutTotalArea(EvalObjectResultDtoAi evalObjectResultInfo) {
        // 处理无评语但有指标分组但无总体评估
        Map<String, Object> dataModel = new HashMap<>(1);
        dataModel.put("evalObjectResult", evalObjectResultInfo);
        return FreeMarkerTemplateService.getInstance().processTemplate("ns06.ftl", dataModel);
    }
    public static String nonScoreNoEvalNoIndGroupWithTotalArea(EvalObjectResultDtoAi evalObjectResultInfo) {
        // 处理无评分和无评语以及无指标分组的总体评估
        Map<String, Object> dataModel = new HashMap<>(1);
        dataModel.put("evalObjectResult", evalObjectResultInfo);

        return FreeMarkerTemplateService.getInstance().processTemplate("ns07.ftl", dataModel);
    }

    /**
     * The only method here that catches exceptions. Any failure, including in the template
     * service, is logged and the empty string is returned instead. The two info logs record only
     * the service instance.
     */
    public static String nonScoreNoEvalNoIndGroupWithoutTotalArea(EvalObjectResultDtoAi evalObjectResultInfo) {
        String res = "";
        try {
            Map<String, Object> dataModel = new HashMap<>(1);
            dataModel.put("evalObjectResult", evalObjectResultInfo);
            LOGGER.info("nonScoreNoEvalNoIndGroupWithoutTotalArea FreeMarkerTemplateService:{}", FreeMarkerTemplateService.getInstance());
            LOGGER.info("nonScoreNoEvalNoIndGroupWithoutTotalArea FreeMarkerTemplateService Str->:{}", FreeMarkerTemplateService.getInstance().toString());
            res = FreeMarkerTemplateService.getInstance().processTemplate("ns08.ftl", dataModel);
        } catch (Exception exception) {
            LOGGER.error("EvalNoScoreInfoHelper bes evalResultDataForAI error exception is",exception);
        }
        return res;
    }

}
