/*
 * One evaluation group of a person's result in the department team result overview
 * (EvalObjectPersonResultInfo.groups). The overview code uses it only as a list element type.
 */
package kd.hrmp.bes.business.domain.evaltask.dto;

/**
 * 评议分组
 */
public class EvalGroup {
}
