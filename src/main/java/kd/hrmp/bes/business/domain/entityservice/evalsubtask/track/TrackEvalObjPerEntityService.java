/*
 * Reads bes_trackevalobjper rows, which hold the tracked records of evaluated persons: their
 * progress counts, total score, group scores and, for unscored contents, the option votes.
 */
package kd.hrmp.bes.business.domain.entityservice.evalsubtask.track;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.bes.business.domain.common.entityservice.AbstractBaseEntityService;

public class TrackEvalObjPerEntityService extends AbstractBaseEntityService {

	public TrackEvalObjPerEntityService(){
		super("bes_trackevalobjper");
	}

	/**
	 * Whole tracked object records of the task that are not remove-marked.
	 */
	public DynamicObject[] queryByTaskId(Long taskId) {
		QFilter taskFilter = new QFilter("evaltask.id", "=", taskId);
		taskFilter.and(new QFilter("removemark", "=", Boolean.FALSE));
		return loadDynamicObjectArray(taskFilter.toArray());
	}
}
