/*
 * Reads and updates bes_trackevaluatoranon rows, which hold anonymous evaluator records. The two
 * id lookups skip rows whose removemark is true and fetch only fixed field lists. queryAllById and
 * queryAllAnonByIds load whole objects; the second matches on evaluatoranonentryid, not the row
 * id, and has no removemark filter. Updates go through a separate static helper bound to the same
 * entity name.
 */
package kd.hrmp.bes.business.domain.entityservice.evalsubtask.track;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.bes.business.domain.common.entityservice.AbstractBaseEntityService;

public class TrackEvaluatorAnonEntityService extends AbstractBaseEntityService {

	public TrackEvaluatorAnonEntityService(){
		super("bes_trackevaluatoranon");
	}

	/**
	 * Static helper shared by all instances and used only by updateAonQrStatus to write rows back.
	 */
	private static final HRBaseServiceHelper PAGE_BES_TRACK_EVALUATOR_ANON = new HRBaseServiceHelper("bes_trackevaluatoranon");

	public DynamicObject queryOnById(Object id) {
		QFilter removeFilter = new QFilter("removemark", "=", Boolean.FALSE);
		QFilter idFilter = new QFilter("id", "=", id);
		// The return value of and() is discarded, so the removemark condition only applies if
		// and() adds it to idFilter itself.
		idFilter.and(removeFilter);
		return  queryOne("evalbodyanonentryid,evaluatornumber", idFilter.toArray());
	}

	public DynamicObject[] queryByPkIds(List<Object> pkIds) {
		QFilter removeFilter = new QFilter("removemark", "=", Boolean.FALSE);
		QFilter idFilter = new QFilter("id", "in", pkIds);
		idFilter.and(removeFilter);
		return  query("evaluatoranonentryid,accountanon,evaluatornumber,usingaccount,completeevalnum,totalevalnum",idFilter.toArray());
	}

	/**
	 * 根据id查询所有字段
	 * @param id
	 * @return
	 */
	public DynamicObject queryAllById(Object id) {
		return loadSingle(id);
	}

	/**
	 * 根据匿名评估人分录id查询所有字段
	 *
	 * @param ids
	 * @return
	 */
	public  DynamicObject[] queryAllAnonByIds(List<Long> ids) {
		QFilter idFilter = new QFilter("evaluatoranonentryid", "in", ids);
		return loadDynamicObjectArray(idFilter.toArray());
	}


	/**
	 * 更新匿名评估人数据
	 * @param anonEvaluatorArray
	 */
	public void updateAonQrStatus(DynamicObject[] anonEvaluatorArray) {
		// The array is written back as given, so callers load and change the rows first, for
		// example through queryAllAnonByIds.
		PAGE_BES_TRACK_EVALUATOR_ANON.update(anonEvaluatorArray);
	}
}
