/*
 * One evaluated organisation's result in the department team result overview
 * (EvalObjectResultDto.evalObjectObjResult). The overview code uses it only as a list element
 * type.
 */
package kd.hrmp.bes.business.domain.evaltask.dto;

/**
 * 评议对象(机构)结果Dto
 */
public class EvalObjectOrgResultInfo {
}
