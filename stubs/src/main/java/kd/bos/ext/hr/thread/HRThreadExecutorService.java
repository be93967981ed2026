// Stand-in for the platform's HR thread pool: runs tasks on a Java executor of daemon threads, with
// the caller's request and operation contexts set on the worker thread for the task's duration.
package kd.bos.ext.hr.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;

public class HRThreadExecutorService {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "hr-thread-pool");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable, IHRUnifiedTaskType taskType, RequestContext requestContext,
        OperationContext operationContext) {
        POOL.execute(withContexts(runnable, requestContext, operationContext));
    }

    public static <T> Future<T> submit(Callable<T> callable, IHRUnifiedTaskType taskType,
        RequestContext requestContext, OperationContext operationContext) {
        FutureTask<T> task = new FutureTask<>(callable);
        POOL.execute(withContexts(task, requestContext, operationContext));
        return task;
    }

    private static Runnable withContexts(Runnable runnable, RequestContext requestContext,
        OperationContext operationContext) {
        return () -> {
            RequestContext.set(requestContext);
            OperationContext.set(operationContext);
            try {
                runnable.run();
            } finally {
                RequestContext.set(null);
                OperationContext.set(null);
            }
        };
    }
}
