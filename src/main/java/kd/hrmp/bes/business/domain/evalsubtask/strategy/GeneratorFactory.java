/*
 * Chooses the subtask generator for an evaluation task from two string codes: the task's
 * realorcryptonym and the content's evaledobjtype. The first overload picks among real and
 * anonymous, person and org generators. The second overload always yields an anonymous generator
 * built from an adjusted evaluator row map.
 */
package kd.hrmp.bes.business.domain.evalsubtask.strategy;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.bes.business.domain.anonadjust.AnonEntryRow;

public class GeneratorFactory {

  public static AbstractEvalSubTaskGenerator createGenerator(DynamicObject evalTaskObj, DynamicObject content, EvalTaskDependOnDbData dbData){
    String realAnonymous = evalTaskObj.getString("realorcryptonym");
    String evalObjType = content.getString("evaledobjtype");
    // Only "1" selects a Real generator; any other value, null included, falls to the anonymous
    // branch.
    if("1".equals(realAnonymous)){
      // Only type "10" maps to a person generator; every other value, null included, gets an org
      // generator.
      if("10".equals(evalObjType)){
        return  new RealPersonSubTaskGenerator(evalTaskObj, content, dbData);
      }
      return new RealOrgSubTaskGenerator(evalTaskObj, content, dbData);
    }else {
      if("10".equals(evalObjType)){
        return  new AnonPersonSubTaskGenerator(evalTaskObj, content, dbData);
      }
      return new AnonOrgSubTaskGenerator(evalTaskObj, content, dbData);
    }
  }

  /**
   * Adjustment overload: it never reads realorcryptonym, so it returns only anonymous generators.
   */
  public static AbstractAnonSubTaskGenerator createGenerator(DynamicObject evalTaskObj, DynamicObject content, Map<String, AnonEntryRow> adjustEvaluatorRowMap){
    String evalObjType = content.getString("evaledobjtype");
    if("10".equals(evalObjType)){
      return new AnonPersonSubTaskGenerator(evalTaskObj, content, adjustEvaluatorRowMap);
    }
    return new AnonOrgSubTaskGenerator(evalTaskObj, content, adjustEvaluatorRowMap);
  }
}
