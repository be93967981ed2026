/*
 * Runs BES work on the shared HR thread pool, wrapping the enum task type in BESUnifiedTaskType so
 * the pool receives its name, priority and limits. The calling thread's RequestContext and
 * OperationContext are captured and handed over with the task, so callers should invoke these from
 * a thread whose contexts are set.
 */
package kd.hrmp.bes.business.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * BES线程池执行器
 */
public class BESThreadExecutor {
    
    private static Log LOG = LogFactory.getLog(BESThreadExecutor.class);
    
    /**
     * 无返回值创建线程
     */
    public static void execute(Runnable runnable, BESUnifiedTaskTypeEnum taskType) {
        LOG.info("BES Thread {} execute started", taskType.getName());
        HRThreadExecutorService.execute(runnable, new BESUnifiedTaskType(taskType), RequestContext.get(),
            OperationContext.get());
        LOG.info("BES Thread {} execute finished", taskType.getName());
    }
    
    /**
     * 有返回值创建线程
     */
    public static <T> Future<T> submit(Callable<T> callable, BESUnifiedTaskTypeEnum taskType) {
        LOG.info("BES Thread {} submit started", taskType.getName());
        // Only a start message is logged here; completion is observed through the returned Future.
        return HRThreadExecutorService.submit(callable, new BESUnifiedTaskType(taskType), RequestContext.get(),
            OperationContext.get());
    }
    
    
}
