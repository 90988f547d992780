/*
 * Names each pool thread "AsyncTask #" followed by a number starting at 1. The atomic counter
 * gives concurrent callers distinct numbers.
 */
package async.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import util.StringBuilderFactory;

public final class AsyncTaskThreadFactory implements ThreadFactory {
    public final AtomicInteger counter = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, StringBuilderFactory.create("AsyncTask #").append(this.counter.getAndIncrement()).toString());
    }
}
