/*
 * Issues sequence numbers per evaluation task by keeping one bes_evalcontentseq row per task that
 * holds the highest number handed out so far. queryAndIncrementSeq reads that row, creates it on
 * first use, or raises its value, then saves and returns the new number.
 */
package kd.hrmp.bes.business.domain.entityservice.evalsubtask.track;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.bes.business.domain.common.entityservice.AbstractBaseEntityService;

public class EvalContentSeqEntityService extends AbstractBaseEntityService {

    public EvalContentSeqEntityService(){
        super("bes_evalcontentseq");
    }

    /**
     * 根据评估任务ID查询当前评估任务的内容序号并自增后返回
     * @param evalTaskId
     * @return
     */
    public int queryAndIncrementSeq(Long evalTaskId) {
        QFilter qFilter = new QFilter("evaltaskid","=",evalTaskId);
        DynamicObject contentSeqObj = queryOne("maxserialnum", qFilter.toArray());
        // If the task has no row yet, the first number issued is 1 and the row is created holding
        // 1.
        if (contentSeqObj == null){
            DynamicObject newContentSeqObj = generateEmptyDynamicObject();
            newContentSeqObj.set("maxserialnum",1);
            newContentSeqObj.set("evaltaskid",evalTaskId);
            save(newContentSeqObj);
            return 1;
        }else{
            int maxSerialNum = contentSeqObj.getInt("maxserialnum");
            // Example: a stored maxserialnum of 4 is saved as 5 and 5 is returned.
            int retSerialNum = maxSerialNum + 1;
            contentSeqObj.set("maxserialnum",retSerialNum);
            save(contentSeqObj);
            return retSerialNum;
        }
    }
}
