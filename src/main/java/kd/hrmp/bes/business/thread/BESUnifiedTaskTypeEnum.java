/*
 * Names the BES task types and the thread pool settings each one carries. Every constant gets
 * priority FIVE and the NUMBER limit model from field initializers. Only the three-argument
 * constructor sets the thread limit and queue size, so the other two constants keep 0 for both.
 */
package kd.hrmp.bes.business.thread;

import kd.bos.unifiedthreadpool.tasktype.Priority;
import kd.bos.unifiedthreadpool.tasktype.ThreadLimitedModel;

public enum BESUnifiedTaskTypeEnum {
    /**
     * 绩效评估线程池 Bes 多线程计算 bes.evaltaskdomainserviceimpl
     */
    BES_EVALTASKDOMAINSERVICEIMPL_POOL("bes.evaltaskdomainserviceimpl"),
	
	/**
     * 绩效评估线程池 Bes 多线程计算 bes.evaltasktracecompute
     */
    BES_EVALTASKTRACECOMPUTE_POOL("bes.evaltasktracecompute",5,2000),
    
    /**
	 * 扩展包, 多线程执行关系调整保存任务 soeem.adjustevalrelationplugin
	 */
	SOEEM_ADJUSTEVALRELATIONPLUGIN_POOL("soeem.adjustevalrelationplugin");;
    private String name;
    
    BESUnifiedTaskTypeEnum(String name) {
        this.name = name;
    }
    
    /**
     * Used only by BES_EVALTASKTRACECOMPUTE_POOL, giving it a thread limit of 5 and a queue
     * threshold of 2000.
     */
    BESUnifiedTaskTypeEnum(String name, int threadLimitedValue, int taskQueueMaxSize) {
        this.name = name;
        this.threadLimitedValue = threadLimitedValue;
        this.taskQueueMaxSize = taskQueueMaxSize;
    }

    /**
     * Field initializers run before each constructor body and neither constructor assigns these,
     * so all constants share the same priority and model.
     */
    private Priority priority = Priority.FIVE;
    
    private ThreadLimitedModel threadLimitedModel = ThreadLimitedModel.NUMBER;
    
    /**
     * Under the default NUMBER model this value is used as a thread count.
     */
    private int threadLimitedValue;// threadLimitedModel=ThreadLimitedModel.PERCENT则代表线程池的百分之几
    
    private int taskQueueMaxSize;// 排队阈值
    
    public String getName() {
        return this.name;
    }
    
    public Priority getPriority() {
        return this.priority;
    }
    
    public ThreadLimitedModel getThreadLimitedModel() {
        return this.threadLimitedModel;
    }
    
    public int getThreadLimitedValue() {
        return this.threadLimitedValue;
    }
    
    public int getTaskQueueMaxSize() {
        return this.taskQueueMaxSize;
    }
}
