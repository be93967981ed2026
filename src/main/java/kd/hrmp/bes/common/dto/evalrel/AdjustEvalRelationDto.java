/*
 * Request to adjust an evaluation relation (IEvalTaskDomainService.adjustEvalRelation).
 */
package kd.hrmp.bes.common.dto.evalrel;

import java.io.Serializable;

public class AdjustEvalRelationDto implements Serializable {

    private static final long serialVersionUID = 1L;
}
