/*
 * Checks that BESThreadExecutor runs a task on another thread while that task sees the caller's
 * own RequestContext and OperationContext objects. In execute the task reports its thread and
 * contexts through a CompletableFuture; in submit the result is computed from the caller's user
 * id. callerContext installs both thread-locals on the test thread, and @AfterEach clears them so
 * that later tests on the same thread inherit nothing.
 */
package kd.hrmp.bes.business.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;

class BESThreadExecutorTest {

    /**
     * Sets both thread-locals on the calling thread; the test thread then acts as the caller.
     */
    private static RequestContext callerContext(long userId) {
        RequestContext context = new RequestContext();
        context.setCurrUserId(userId);
        RequestContext.set(context);
        OperationContext.set(new OperationContext());
        return context;
    }

    /**
     * Only the test thread is cleared here; a pool thread is not reached.
     */
    @AfterEach
    void clearContexts() {
        RequestContext.set(null);
        OperationContext.set(null);
    }

    @Test
    void executeRunsOnThePoolWithTheCallersContexts() throws Exception {
        RequestContext context = callerContext(9001L);
        OperationContext operation = OperationContext.get();
        CompletableFuture<Object[]> seen = new CompletableFuture<>();

        // Each wait is capped at 5 seconds, so a task that never runs fails the test instead of
        // hanging it.
        BESThreadExecutor.execute(() -> seen.complete(new Object[] {Thread.currentThread(), RequestContext.get(),
            OperationContext.get()}), BESUnifiedTaskTypeEnum.BES_EVALTASKTRACECOMPUTE_POOL);

        Object[] inside = seen.get(5, TimeUnit.SECONDS);
        assertNotEquals(Thread.currentThread(), inside[0]);
        // assertSame requires the very same objects the caller set, not equal copies.
        assertSame(context, inside[1]);
        assertSame(operation, inside[2]);
    }

    @Test
    void submitGivesTheResultComputedUnderTheCallersContext() throws Exception {
        callerContext(9002L);

        // The user id 9002 read inside the pool plus 1 gives the expected 9003.
        Future<Long> future = BESThreadExecutor.submit(() -> RequestContext.get().getCurrUserId() + 1,
            BESUnifiedTaskTypeEnum.BES_EVALTASKDOMAINSERVICEIMPL_POOL);

        assertEquals(9003L, future.get(5, TimeUnit.SECONDS));
    }
}
