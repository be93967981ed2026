/*
 * Request to delete an evaluation relation (IEvalTaskDomainService.deleteEvalRelVerify).
 */
package kd.hrmp.bes.common.dto.evalrel;

import java.io.Serializable;

public class DeleteEvalRelationDto implements Serializable {

    private static final long serialVersionUID = 1L;
}
