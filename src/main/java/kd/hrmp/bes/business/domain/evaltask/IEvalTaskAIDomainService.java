/*
 * Declares a single query for a task's evaluation score results, limited to the given content ids.
 */
package kd.hrmp.bes.business.domain.evaltask;

import java.util.List;

import kd.hrmp.bes.business.domain.evaltask.aidto.EvalObjectResultDtoAi;

public interface IEvalTaskAIDomainService {
    //查询评估结果
    List<EvalObjectResultDtoAi> queryEvalScoreResult(Long evalTaskId,List<Long> contentIds);

    }
