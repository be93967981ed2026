/*
 * Turns a task's evaluation results into input text for a large model. Content ids arrive flagged
 * as scored or not. Scored ids are queried first and rendered through EvalScoreInfoHelper, then
 * unscored ids are queried and rendered through EvalNoScoreInfoHelper. In each pass, the result's
 * mode type picks the template method. Each result becomes one EvalAIDataInputDTO holding the
 * content id, the rendered text and the mode type. All scored entries come before all unscored
 * ones.
 */
package kd.hrmp.bes.business.domain.evaltask.aiInfoHelper;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hrmp.bes.business.domain.evaltask.EvalTaskAIDomainServiceImpl;
import kd.hrmp.bes.business.domain.evaltask.aidto.EvalAIDataInputDTO;
import kd.hrmp.bes.business.domain.evaltask.aidto.EvalObjectResultDtoAi;

/**
 * 评估结果大模型数据入参辅助类
 *
 */
public class EvalAIServiceHelper {
    /**
     * One service instance per helper serves both queries in evalResultDataForAI.
     */
    private final EvalTaskAIDomainServiceImpl evalTaskAIService = new EvalTaskAIDomainServiceImpl();
    private static final Log log = LogFactory.getLog(EvalAIServiceHelper.class);
    /**
     * The output order follows the two query results, not the input list. Every flag value must be
     * non-null, because the extract methods unbox it.
     */
    public List<EvalAIDataInputDTO> evalResultDataForAI(Long taskId,List<Map<Long,Boolean>> contentIdAndIsScore) {
        log.info("EvalAIServiceHelper evalResultDataForAI start taslId is:{},contentIdAndIsScore is :{}",taskId,JSON.toJSONString(contentIdAndIsScore));
        // The capacity is only a hint: it counts maps, and one map may hold several content ids.
        List<EvalAIDataInputDTO> resultData = new ArrayList<>(contentIdAndIsScore.size());
        // For input [{11:true},{12:false,13:true}], the scored ids are [11,13] and the unscored
        // ids are [12].
        List<Long> contentIdsScore = extractTrueKeys(contentIdAndIsScore);
        List<EvalObjectResultDtoAi> evalObjectResulAiScore = evalTaskAIService.queryEvalScoreResult(taskId,contentIdsScore);
        for(int index=0;index<evalObjectResulAiScore.size();index++){
            EvalObjectResultDtoAi objContentInfoScore = evalObjectResulAiScore.get(index);
            EvalAIDataInputDTO evalInputScore = new EvalAIDataInputDTO();
            evalInputScore.setEvalContentId(objContentInfoScore.getEvalContentId());
            String evalResultDataStr="";
            //先分组 然后排序
            switch (objContentInfoScore.getEvaModeType()) {
                //带评分，带评语，有指标分组
                case SCORE_WITH_EVAL_AND_IND_GROUP:
                    evalResultDataStr = EvalScoreInfoHelper.scoreWithEvalAndIndGroup(objContentInfoScore);
                    break;
                //带评分，带评语，无指标分组
                case SCORE_WITH_EVAL_NO_IND_GROUP:
                    evalResultDataStr = EvalScoreInfoHelper.scoreWithEvalNoIndGroup(objContentInfoScore);
                    break;
                //带评分，无评语，有指标分组
                case SCORE_NO_EVAL_WITH_IND_GROUP:
                    evalResultDataStr = EvalScoreInfoHelper.scoreNoEvalWithIndGroup(objContentInfoScore);
                    break;
                //带评分，无评语，无指标分组
                case SCORE_NO_EVAL_NO_IND_GROUP:
                    evalResultDataStr = EvalScoreInfoHelper.scoreNoEvalNoIndGroup(objContentInfoScore);
                    break;
                default:
                    break;
            }
            // Empty text is stored as is; no entry is ever skipped.
            evalInputScore.setInputInfoStr(evalResultDataStr);
            evalInputScore.setEvaModeType(objContentInfoScore.getEvaModeType());
            resultData.add(evalInputScore);
        }
        // Second pass: same steps as the first, using the unscored ids and the eight unscored mode
        // types.
        List<Long> contentIdsNoScore = extractFalseKeys(contentIdAndIsScore);
        List<EvalObjectResultDtoAi> evalObjectResulAiNoScore= evalTaskAIService.queryEvalScoreResult(taskId,contentIdsNoScore);
        for(int index=0;index<evalObjectResulAiNoScore.size();index++){
            EvalObjectResultDtoAi objContentInfoNoScore = evalObjectResulAiNoScore.get(index);
            EvalAIDataInputDTO evalInputNoScore = new EvalAIDataInputDTO();
            evalInputNoScore.setEvalContentId(objContentInfoNoScore.getEvalContentId());
            String evalResultDataStr="";
            //先分组 然后排序
            switch (objContentInfoNoScore.getEvaModeType()) {
                    //无评分，带评语，有指标分组，有总体评价
                    case NOSCORE_WITH_EVAL_AND_IND_GROUP_WITH_TOTAL_AREA:
                        evalResultDataStr = EvalNoScoreInfoHelper.nonScoreWithEvalAndIndGroupWithTotalArea(objContentInfoNoScore);
                        break;
                    //无评分，带评语，有指标分组，无总体评价
                    case NOSCORE_WITH_EVAL_AND_IND_GROUP_WITHOUT_TOTAL_AREA:
                        evalResultDataStr = EvalNoScoreInfoHelper.nonScoreWithEvalAndIndGroupWithoutTotalArea(objContentInfoNoScore);
                        break;
                    //无评分，带评语，无指标分组，有总体评价
                    case NOSCORE_WITH_EVAL_NO_IND_GROUP_WITH_TOTAL_AREA:
                        evalResultDataStr = EvalNoScoreInfoHelper.nonScoreWithEvalNoIndGroupWithTotalArea(objContentInfoNoScore);
                        break;
                    //无评分，带评语，无指标分组，无总体评价
                    case NOSCORE_WITH_EVAL_NO_IND_GROUP_WITHOUT_TOTAL_AREA:
                        evalResultDataStr = EvalNoScoreInfoHelper.nonScoreWithEvalNoIndGroupWithoutTotalArea(objContentInfoNoScore);
                        break;
                    //无评分，无评语，有指标分组，有总体评价
                    case NOSCORE_NO_EVAL_WITH_IND_GROUP_WITH_TOTAL_AREA:
                        evalResultDataStr = EvalNoScoreInfoHelper.nonScoreNoEvalWithIndGroupWithTotalArea(objContentInfoNoScore);
                        break;
                    //无评分，无评语，有指标分组，无总体评价
                    case NOSCORE_NO_EVAL_WITH_IND_GROUP_WITHOUT_TOTAL_AREA:
                        evalResultDataStr = EvalNoScoreInfoHelper.nonScoreNoEvalWithIndGroupWithoutTotalArea(objContentInfoNoScore);
                        break;
                    //无评分，无评语，无指标分组，有总体评价
                    case NOSCORE_NO_EVAL_NO_IND_GROUP_WITH_TOTAL_AREA:
                        evalResultDataStr = EvalNoScoreInfoHelper.nonScoreNoEvalNoIndGroupWithTotalArea(objContentInfoNoScore);
                        break;
                    //无评分，无评语，无指标分组，无总体评价
                    case NOSCORE_NO_EVAL_NO_IND_GROUP_WITHOUT_TOTAL_AREA:
                        evalResultDataStr = EvalNoScoreInfoHelper.nonScoreNoEvalNoIndGroupWithoutTotalArea(objContentInfoNoScore);
                        break;
                default:
                    break;
            }
            evalInputNoScore.setInputInfoStr(evalResultDataStr);
            evalInputNoScore.setEvaModeType(objContentInfoNoScore.getEvaModeType());
            resultData.add(evalInputNoScore);
        }
        return resultData;
    }
    /**
     * Flattens the maps in list order and keeps keys whose value is true. A key that appears in
     * two maps is added twice.
     */
    public List<Long> extractTrueKeys(List<Map<Long, Boolean>> contentIdAndIsScore) {
        List<Long> trueKeys = new ArrayList<>();

        // 遍历列表中的每个映射
        for (Map<Long, Boolean> map : contentIdAndIsScore) {
            // 遍历映射中的每个条目
            for (Map.Entry<Long, Boolean> entry : map.entrySet()) {
                // 检查值是否为 true
                if (entry.getValue()) {
                    // 如果值为 true，将键（Long）添加到结果列表中
                    trueKeys.add(entry.getKey());
                }
            }
        }

        return trueKeys;
    }
    /**
     * Mirror of extractTrueKeys that keeps keys whose value is false. Together the two methods
     * split every key once per occurrence.
     */
    public List<Long> extractFalseKeys(List<Map<Long, Boolean>> contentIdAndIsScore) {
        List<Long> falseKeys = new ArrayList<>();

        // 遍历列表中的每个映射
        for (Map<Long, Boolean> map : contentIdAndIsScore) {
            // 遍历映射中的每个条目
            for (Map.Entry<Long, Boolean> entry : map.entrySet()) {
                // 检查值是否为 false
                if (!entry.getValue()) {
                    // 如果值为 false，将键（Long）添加到结果列表中
                    falseKeys.add(entry.getKey());
                }
            }
        }

        return falseKeys;
    }
}
