/*
 * Tests that the evaluator function runner calls each configured function for its evaluation body
 * and loads the evaluators it returns. Functions are named by class and method in a function
 * record. People, superiors and employees come from the registered test HR service. The result
 * answers lookups by object and body. Once convertEvaluatorId2Dy is called, the same lookups also
 * return evaluator records.
 */
package kd.hrmp.bes.business.domain.hrcsfun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.bes.business.domain.application.external.HrpiTestService;
import kd.hrmp.bes.business.domain.hrcsfun.bo.GetEvaluatorParam;
import kd.hrmp.bes.business.domain.hrcsfun.bo.GetEvaluatorResult;
import kd.hrmp.bes.business.domain.hrcsfun.bo.InnerEvaluatorInfo;

public class GetEvaluatorFunImplTest {

    /** A configured function that breaks its contract: it gives no map. */
    public static String notAMap(String[] evalObjIds) {
        return "x";
    }

    @Test
    void runsFunctionsPerBodyAndLoadsTheEvaluators() {
        HrpiTestService.register();
        long boss1 = HrpiTestService.employee(HrpiTestService.newId(), 0L, "B1");
        long boss2 = HrpiTestService.employee(HrpiTestService.newId(), 0L, "B2");
        long obj1 = HrpiTestService.newId();
        long obj2 = HrpiTestService.newId();
        // obj1 gets boss1 twice. The expected evaluator list holds boss1 then boss2 only once
        // each, in first-seen order.
        HrpiTestService.superior(obj1, boss1);
        HrpiTestService.superior(obj1, boss2);
        HrpiTestService.superior(obj1, boss1);
        HrpiTestService.superior(obj2, boss1);
        long body1 = HrpiTestService.newId();
        long body2 = HrpiTestService.newId();

        // body2 runs the function that returns a String and body1 runs the leader lookup. Both run
        // in one call.
        GetEvaluatorResult result = new GetEvaluatorFunImpl().invokeFunction(Arrays.asList(
            param(GetEvaluatorFunImplTest.class, "notAMap", body2, obj1),
            param(GetEvalObjLeaderService.class, "getEvalObjLeader", body1, obj1, obj2)));

        // The wrong return type is recorded as an error message, yet the result still counts as a
        // success, so one failing function does not void the others.
        assertEquals("return classType error java.lang.String", result.getErrorMsg());
        assertTrue(result.isSuccess());
        // The task id is taken from the parameters, which all carry 7.
        assertEquals(Long.valueOf(7L), result.getEvalTaskId());
        InnerEvaluatorInfo first = result.getEvaluator(obj1, body1).get(0);
        assertEquals("B1", first.getNumber());
        assertEquals("N-B1", first.getCurrLangName());
        assertEquals(Arrays.asList(boss1, boss2), ids(result.getEvaluator(obj1, body1)));
        // A body whose function failed yields an empty list for its objects, not null.
        assertTrue(result.getEvaluator(obj1, body2).isEmpty());

        // The record-based getters below depend on this conversion running first.
        result.convertEvaluatorId2Dy();
        assertEquals(new HashSet<>(Arrays.asList(boss1, boss2)),
            result.getEvaluatorDO(obj1, body1).stream().map(e -> e.getLong("id")).collect(Collectors.toSet()));
        // obj2 appears only under body1, so the map for obj2 has body1 as its single key.
        Map<Long, List<DynamicObject>> byBody = result.getBody2EvaluatorMap(obj2);
        assertEquals(Collections.singleton(body1), byBody.keySet());
        assertEquals("B1", byBody.get(body1).get(0).getString("number"));
    }

    @Test
    void noParametersIsAFailure() {
        GetEvaluatorResult result = new GetEvaluatorFunImpl().invokeFunction(Collections.emptyList());
        assertFalse(result.isSuccess());
        assertEquals("param is empty", result.getErrorMsg());
    }

    private static List<Long> ids(List<InnerEvaluatorInfo> infos) {
        return infos.stream().map(InnerEvaluatorInfo::getId).collect(Collectors.toList());
    }

    /**
     * Every parameter uses the fixed task 7 and content 8. The function record names the target
     * class and method, and a fresh id keeps each function record distinct.
     */
    private static GetEvaluatorParam param(Class<?> function, String method, long bodyId, Long... objIds) {
        DynamicObject functionDO = new DynamicObject();
        functionDO.set("id", HrpiTestService.newId());
        functionDO.set("classname", function.getName());
        functionDO.set("methodname", method);
        DynamicObject bodyDO = new DynamicObject();
        bodyDO.set("id", bodyId);
        GetEvaluatorParam param = new GetEvaluatorParam();
        param.setEvalTaskId(7L);
        param.setEvalContentId(8L);
        param.setFunctionDO(functionDO);
        param.setEvalBodyDO(bodyDO);
        param.setEvalObjIdList(new HashSet<>(Arrays.asList(objIds)));
        return param;
    }
}
