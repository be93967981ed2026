/*
 * Base class of the module's entity services: an HR entity service bound to one entity name, with
 * the row query also given as a list.
 */
package kd.hrmp.bes.business.domain.common.entityservice;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Base of the module's entity services: the HR entity service of one entity, plus the row query as a list.
 */
public abstract class AbstractBaseEntityService extends HRBaseServiceHelper {

    protected AbstractBaseEntityService(String entityName) {
        super(entityName);
    }

    public List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters) {
        return Arrays.asList(queryOriginalArray(selectFields, filters));
    }
}
