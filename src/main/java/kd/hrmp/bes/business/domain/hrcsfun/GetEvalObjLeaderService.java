/*
 * For each assessed object id, given as a decimal string, looks up its direct superiors through
 * BesHRPIPersonService and returns them as InnerEvaluatorInfo lists keyed by object id. Superiors
 * are matched by the value read from "employee.id", so a repeated superior is kept once per
 * object. The input size, the ids, the result and the elapsed time are logged at info level.
 */
package kd.hrmp.bes.business.domain.hrcsfun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hrmp.bes.business.domain.application.external.BesHRPIPersonService;
import kd.hrmp.bes.business.domain.hrcsfun.bo.InnerEvaluatorInfo;

import org.apache.commons.lang3.time.StopWatch;

/**
 * desc::查询考核对象的直接上级
 *
 */
public class GetEvalObjLeaderService {
    private static final Log LOG = LogFactory.getLog(GetEvalObjLeaderService.class);


    /**
     * 查询考核对象的直接上级
     * @param evalObjIdArr 考核对象id数组
     * @return Map<Long, List<InnerEvaluatorInfo>> key 考核对象id value 上级信息
     */
    public static Map<Long, List<InnerEvaluatorInfo>> getEvalObjLeader(String[] evalObjIdArr){
        // Null or empty input returns an immutable empty map without querying, so callers must not
        // add entries to it.
        if(evalObjIdArr==null || evalObjIdArr.length==0){
            return Collections.emptyMap();
        }
        StopWatch sw = new StopWatch();
        sw.start();
        // Every string must parse as a long; a null or non-numeric entry makes Long.parseLong
        // throw, and the whole call fails before any lookup.
        List<Long> evalObjIdList = Arrays.stream(evalObjIdArr).map(Long::parseLong).collect(Collectors.toList());
        LOG.info("GetEvalObjLeaderService.getEvalObjLeader size:{}, param:{}",evalObjIdList.size(),evalObjIdList);

        Map<Long,List<InnerEvaluatorInfo>> result = new HashMap<>(evalObjIdArr.length);
        Map<Long, List<Map<String, Object>>> directSuperiorByDepempId = BesHRPIPersonService.getDirectSuperiorByDepempId(evalObjIdList);
        // Keys come only from the lookup's map, so an object with no superiors found has no entry
        // at all rather than an empty list.
        directSuperiorByDepempId.forEach((evalObjId,superiorInfo)->{
            //同一个对象的直接上级不重复
            List<InnerEvaluatorInfo> innerEvaluatorInfoList = new ArrayList<>(10);
            for (Map<String, Object> superior : superiorInfo) {
                Long evaluatorId = (Long) superior.get("employee.id");
                // A linear scan of the list built so far; e.g. rows with employee ids 7, 9, 7 give
                // two entries, 7 then 9, and the first row's number and name are kept.
                if(innerEvaluatorInfoList.stream().noneMatch(temp->Objects.equals(temp.getId(), evaluatorId))){
                    InnerEvaluatorInfo info = new InnerEvaluatorInfo();
                    info.setNumber(String.valueOf(superior.get("superior.number")));
                    info.setCurrLangName(String.valueOf(superior.get("superior.name")));
                    info.setId(evaluatorId);
                    innerEvaluatorInfoList.add(info);
                }
            }
            result.put(evalObjId,innerEvaluatorInfoList);
        });
        LOG.info("GetEvalObjLeaderService.getEvalObjLeader result:{}",result);
        sw.stop();
        LOG.info("GetEvalObjLeaderService.getEvalObjLeader cost:{}",sw.formatTime());
        return result;
    }
}
