/*
 * Gives each thread that reads it its own executor, with 1 core thread, at most 10 threads and a
 * 10-second idle timeout. All of these executors share one TaskWorker queue and one thread
 * factory.
 */
package async.task;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorThreadLocal extends ThreadLocal {

    @Override
    public Object initialValue() {
        return new ThreadPoolExecutor(1, 10, 10, TimeUnit.SECONDS, TaskWorker.workQueue, TaskWorker.threadFactory);
    }
}
