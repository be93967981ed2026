/*
 * One in-system evaluator returned by an evaluator function: the hrpi_employee id, number and name
 * in the current language, equal by value as a PersonInfo.
 */
package kd.hrmp.bes.business.domain.hrcsfun.bo;

import kd.hrmp.bes.common.dto.evalrel.PersonInfo;

/**
 * desc::系统内评估人信息
 */
public class InnerEvaluatorInfo extends PersonInfo {

    private static final long serialVersionUID = 1L;
}
