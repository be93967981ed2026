/*
 * Base for subtask generators: holds the task, its content, the content's indicator rows and the
 * per-object state (object entry id, name, previous data source, consumer), and supplies the two
 * steps every subclass repeats. A subtask is built by creating an empty object, adding indicator
 * entries, then calling setEvalSubTaskCommonProp, which also passes the object to the consumer.
 * Subclasses set their own fields after that.
 */
package kd.hrmp.bes.business.domain.evalsubtask.strategy;

import java.util.Date;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hrmp.bes.business.domain.entityservice.evalsubtask.EvalSubTaskEntityService;
import kd.hrmp.bes.common.enums.EvalSubTaskStatusEnum;
import kd.hrmp.bes.common.utils.NumUtil;

/**
 * 评估子任务 构造策略
 */
public abstract class AbstractEvalSubTaskGenerator {
    public DynamicObject evalTaskObj;
    public DynamicObject content;
    public DynamicObjectCollection indicatorColl;
    /**
     * Set by the caller before each object is processed. The real-name generator compares it with
     * each row's evaledobj, and both generators use the name in subtask names.
     */
    public Long evalObjEntryId;
    public String evalObjName;
    /**
     * Written to each subtask's perdatasource field.
     */
    public String preDataSource;
    public final EvalSubTaskEntityService evalSubTaskEntityService = new EvalSubTaskEntityService();
    /**
     * Called once per subtask from setEvalSubTaskCommonProp; it must be set before generation
     * starts.
     */
    public Consumer<DynamicObject> evalSubTaskConsumer;
    public EvalTaskDependOnDbData dbData;

    public abstract List<DynamicObject> generateSubTask();

    public Long getEvalObjEntryId() {
        return evalObjEntryId;
    }

    public void setEvalObjEntryId(Long evalObjEntryId) {
        this.evalObjEntryId = evalObjEntryId;
    }

    public String getEvalObjName() {
        return evalObjName;
    }

    public void setEvalObjName(String evalObjName) {
        this.evalObjName = evalObjName;
    }

    public String getPreDataSource() {
        return preDataSource;
    }

    public void setPreDataSource(String preDataSource) {
        this.preDataSource = preDataSource;
    }

    public Consumer<DynamicObject> getEvalSubTaskConsumer() {
        return evalSubTaskConsumer;
    }

    public void setEvalSubTaskConsumer(Consumer<DynamicObject> evalSubTaskConsumer) {
        this.evalSubTaskConsumer = evalSubTaskConsumer;
    }

    public DynamicObject getContent() {
        return content;
    }

    public DynamicObject getEvalTaskObj() {
        return evalTaskObj;
    }

    public EvalTaskDependOnDbData getDbData() {
        return dbData;
    }

    public void setDbData(EvalTaskDependOnDbData dbData) {
        this.dbData = dbData;
    }


    public AbstractEvalSubTaskGenerator(DynamicObject evalTaskObj, DynamicObject content, EvalTaskDependOnDbData dbData) {
        this.evalTaskObj = evalTaskObj;
        this.content = content;
        // Indicator rows are read once here, so every subtask of this generator gets the same
        // entries.
        this.indicatorColl = content.getDynamicObjectCollection("indicatorsubentry");
        this.dbData = dbData;
    }


    /**
     * 设置评估子任务 公共属性
     *
     * @param contentTaskNum
     * @param subTaskName
     * @param oneEvalSubTask
     */
    public void setEvalSubTaskCommonProp(int contentTaskNum, String subTaskName, DynamicObject oneEvalSubTask) {
        // Every subtask starts in the same state: status C, enable 1, not yet evaluated. Its
        // number is contentTaskNum formatted by NumUtil.formatNumber.
        oneEvalSubTask.set("starttime", new Date());
        oneEvalSubTask.set("number", NumUtil.formatNumber(contentTaskNum));
        oneEvalSubTask.set("name", subTaskName);
        oneEvalSubTask.set("status", "C");
        oneEvalSubTask.set("enable", "1");
        oneEvalSubTask.set("taskstatus", EvalSubTaskStatusEnum.UN_EVALUATE.getCode());
        oneEvalSubTask.set("evaltask", getEvalTaskObj());
        oneEvalSubTask.set("taskcontentid", getContent().getLong("id"));
        oneEvalSubTask.set("perdatasource", getPreDataSource());
        // The consumer runs last, so it sees these fields but none of the fields the caller sets
        // after this returns.
        getEvalSubTaskConsumer().accept(oneEvalSubTask);
    }


    /**
     * 子任务 根据评估指标
     *
     * @param indicatorColl
     * @param oneEvalSubTask
     */
    public void subTaskEntryByIndicator(DynamicObjectCollection indicatorColl, DynamicObject oneEvalSubTask) {
        // Appends one entry per indicator row, copying id, type, default value, area code and
        // classification. Calling it twice on one subtask duplicates the entries.
        DynamicObjectCollection entryColl = oneEvalSubTask.getDynamicObjectCollection("entryentity");
        List<DynamicObject> entryObjList = indicatorColl.stream().map(obj -> {
            DynamicObject entryObjTemp = new DynamicObject(entryColl.getDynamicObjectType());
            entryObjTemp.set("evalindicatorentryid", obj.get("id"));
            entryObjTemp.set("indicatortype", obj.get("indicatortype"));
            entryObjTemp.set("numerical", obj.get("defaultmum"));
            entryObjTemp.set("areacode", obj.get("areacode"));
            String areaCode = obj.getString("areacode");
            // Only rows with area code 0 carry a group link; other rows leave groupentryid empty.
            if ("0".equals(areaCode)) {
                entryObjTemp.set("groupentryid", obj.get("group"));
            }
            entryObjTemp.set("indicatorclassify", obj.get("indicatorclassify"));
            return entryObjTemp;
        }).collect(Collectors.toList());
        entryColl.addAll(entryObjList);
    }
}
