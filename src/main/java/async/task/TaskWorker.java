package async.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

/**
 * Runs doInBackground on the calling thread's own pool. The result (what 1) or the cancellation
 * (what 3) comes back on the main thread through one shared handler.
 */
public abstract class TaskWorker<Params, Result> {
    /** Shared by every thread's pool. */
    public static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(128);
    public static final ThreadFactory threadFactory = new MyAsyncTaskThreadFactory();
    /** One pool per calling thread. */
    public static final ExecutorThreadLocal executor = new ExecutorThreadLocal();
    /**
     * It is bound to the main looper, so the callbacks run on the main thread whichever thread
     * executed the task.
     */
    public static final Handler handler = new InternalHandler();

    public final TaskFuture<Params, Result> worker;
    public final ResultFutureTask future;

    private static class InternalHandler extends Handler {
        InternalHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            TaskResult result = (TaskResult) msg.obj;
            // Only 1 and 3 are acted on; any other code is dropped.
            switch (msg.what) {
                case 1:
                    // owner is a raw TaskWorker, so the result reaches onPostExecute unchecked
                    // against Result.
                    result.owner.onPostExecute(result.result);
                    return;
                case 3:
                    result.owner.onCancelled();
                    return;
                default:
                    return;
            }
        }
    }

    public abstract static class TaskFuture<Params, Result> implements Callable<Result> {
        public Params[] params;

        TaskFuture(Params[] params) {
            this.params = params;
        }
    }

    static class TaskResult {
        public final TaskWorker owner;
        public final Object result;

        TaskResult(TaskWorker owner, Object result) {
            this.owner = owner;
            this.result = result;
        }
    }

    public TaskWorker() {
        // The worker is made first because the future wraps it.
        this.worker = new BackgroundCallable(this);
        this.future = new ResultFutureTask(this, this.worker);
    }

    public abstract Result doInBackground(Params... paramsArr);

    /** Runs on the main thread with the value doInBackground returned. */
    public void onPostExecute(Result result) {
    }

    /** Runs on the main thread instead of onPostExecute when the task was cancelled. */
    public void onCancelled() {
    }

    /**
     * Hands the task to the calling thread's pool.
     */
    public final TaskWorker<Params, Result> execute(Params... params) {
        // The params are set before queuing so the worker sees them. A second execute overwrites
        // them, but a finished FutureTask does not run again.
        this.worker.params = params;
        ((Executor) executor.get()).execute(this.future);
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // This is false once the future has completed; a finished task cannot be cancelled.
        return this.future.cancel(mayInterruptIfRunning);
    }
}
