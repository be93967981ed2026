/*
 * Builds evaluation subtasks for an anonymous task whose evaluated object is a person. Both
 * constructors create a PersonSubTaskHelper from the content, and both generate methods hand the
 * helper this generator plus one inherited name-less lookup. The normal path and the adjustment
 * path differ only in which lookup is passed.
 */
package kd.hrmp.bes.business.domain.evalsubtask.strategy;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.bes.business.domain.anonadjust.AnonEntryRow;

public class AnonPersonSubTaskGenerator extends AbstractAnonSubTaskGenerator{

  PersonSubTaskHelper personSubTaskHelper;
  public AnonPersonSubTaskGenerator(DynamicObject evalTaskObj, DynamicObject content,
      EvalTaskDependOnDbData dbData){
    super(evalTaskObj, content, dbData);
    personSubTaskHelper = new PersonSubTaskHelper(content);
  }

  public AnonPersonSubTaskGenerator(DynamicObject evalTaskObj, DynamicObject content,
      Map<String, AnonEntryRow> adjustEvaluatorRowMap){
    super(evalTaskObj, content, adjustEvaluatorRowMap);
    personSubTaskHelper = new PersonSubTaskHelper(content);
  }

  @Override
  public List<DynamicObject> generateSubTask() {
    // The method reference lets the helper call back into this generator's inherited state for the
    // current evaluated object.
    return personSubTaskHelper.getPersonSubTaskList(this, this::getCurEvalObjEvalSubTaskListNameLess);
  }

  @Override
  public List<DynamicObject> generateAdjustSubTask() {
    return personSubTaskHelper.getPersonSubTaskList(this, this::getCurEvalObjEvalSubTaskListNameLessAdjust);
  }

}
