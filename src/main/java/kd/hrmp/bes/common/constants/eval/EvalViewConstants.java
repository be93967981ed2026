/*
 * Evaluator kinds (EvaluatorTypeEnum codes) that the online evaluation checks treat apart.
 */
package kd.hrmp.bes.common.constants.eval;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.hrmp.bes.common.enums.EvaluatorTypeEnum;

public interface EvalViewConstants {

    /**
     * Kinds not bound to own subtasks: objects come from the content, evaluator limits apply
     */
    List<String> GNETASKANONTYPE = Collections.unmodifiableList(Arrays.asList(
            EvaluatorTypeEnum.ANON_NO_MAIN_BODY.getCode(),
            EvaluatorTypeEnum.ANON_MAIN_BODY.getCode(),
            EvaluatorTypeEnum.REAL_NO_EVALUATOR.getCode(),
            EvaluatorTypeEnum.ANON_NO_EVALUATOR.getCode()));

    /**
     * Kinds without specific evaluators: no evaluator-removed checks
     */
    List<String> GNETASKANONTYPE_MOD = Collections.unmodifiableList(Arrays.asList(
            EvaluatorTypeEnum.REAL_NO_EVALUATOR.getCode(),
            EvaluatorTypeEnum.ANON_NO_EVALUATOR.getCode()));
}
