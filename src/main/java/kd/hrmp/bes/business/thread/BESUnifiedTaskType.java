/*
 * Adapts a BESUnifiedTaskTypeEnum constant to IHRUnifiedTaskType by forwarding every getter to the
 * wrapped constant, so the enum's settings reach the thread pool unchanged.
 */
package kd.hrmp.bes.business.thread;

import kd.bos.ext.hr.thread.IHRUnifiedTaskType;
import kd.bos.unifiedthreadpool.tasktype.Priority;
import kd.bos.unifiedthreadpool.tasktype.ThreadLimitedModel;

public final class BESUnifiedTaskType implements IHRUnifiedTaskType {
    
    /**
     * Set once by the constructor. A null constant would make every getter throw
     * NullPointerException.
     */
    private BESUnifiedTaskTypeEnum taskType;
    
    public BESUnifiedTaskType(BESUnifiedTaskTypeEnum taskType){
        this.taskType = taskType;
    }

    public String getName() {
        return taskType.getName();
    }

    public Priority getPriority() {
        return taskType.getPriority();
    }

    public ThreadLimitedModel getThreadLimitedModel() {
        return taskType.getThreadLimitedModel();
    }

    public int getThreadLimitedValue() {
        return taskType.getThreadLimitedValue();
    }

    public int getTaskQueueMaxSize() {
        return taskType.getTaskQueueMaxSize();
    }
    
}
