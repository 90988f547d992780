/*
 * Runs background work and hands each result to a handler, which applies it as a bitmap to an
 * image view. The constructor wraps a TaskCallable in a future. execute stores the params, marks
 * the task running and passes the future to defaultExecutor. The callable sets taskInvoked, calls
 * doInBackground and posts message code 1. InternalHandler routes that message to deliverResult,
 * which sets the view's bitmap and marks the task finished. By default, SerialExecutor feeds the
 * thread pool one task at a time.
 */
package async.task;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import images.BitmapTaskRegistry;

public abstract class AsyncTask<Params, Progress, Result> {
    public static final Executor THREAD_POOL_EXECUTOR;
    public static final Executor SERIAL_EXECUTOR;
    public static volatile Executor defaultExecutor;
    public static final InternalHandler handler;
    public static final int cpuCount;

    public final AtomicBoolean taskInvoked;
    public final AtomicBoolean cancelled;
    public final FutureTask<Result> future;

    /**
     * Lets at most one queued task run on the thread pool at once. active is non-null while a task
     * runs. Both methods are synchronized so the queue and active stay consistent across pool
     * threads.
     */
    static class SerialExecutor implements Executor {
        Runnable active;
        final ArrayDeque<Runnable> tasks;

        SerialExecutor() {
            this.tasks = new ArrayDeque();
        }

        /**
         * Moves the queue head into active and runs it on the thread pool. This is null once the
         * queue is empty, so the next execute advances again.
         */
        public synchronized void scheduleNext() {
            this.active = this.tasks.poll();
            if (this.active != null) {
                THREAD_POOL_EXECUTOR.execute(this.active);
            }
        }

        /**
         * Each command is wrapped so that it calls scheduleNext when it ends. A call made while a
         * task is active only queues the command.
         */
        public synchronized void execute(final Runnable command) {
            this.tasks.offer(new SerialRunnable(this, command));
            if (this.active == null) {
                scheduleNext();
            }
        }
    }

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED;
    }


    /**
     * Created once in the static block. A no-argument Handler binds to the Looper of the thread
     * that loads this class, so that thread needs a Looper.
     */
    private static class InternalHandler extends Handler {
        InternalHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            // Code 1 carries the final result in data[0]. Code 2 carries the whole progress array.
            // Any other code is ignored.
            switch (msg.what) {
                case 1:
                    AsyncTask.deliverResult(result.task, result.data[0]);
                    return;
                case 2:
                    result.task.onProgressUpdate(result.data);
                    return;
                default:
                    return;
            }
        }
    }

    public abstract Result doInBackground(Params... paramsArr);

    static abstract class WorkerTask<Params, Result> implements Callable<Result> {
        public Params[] params;

        WorkerTask() {
        }
    }

    private static class AsyncTaskResult<Data> {
        public final Data[] data;
        public final AsyncTask task;

        AsyncTaskResult(AsyncTask task, Data... resultData) {
            this.task = task;
            this.data = resultData;
        }
    }

    static {
        cpuCount = Runtime.getRuntime().availableProcessors();
        SERIAL_EXECUTOR = new SerialExecutor();
        defaultExecutor = SERIAL_EXECUTOR;
        handler = new InternalHandler();
        // Example: with 4 processors, the pool keeps 5 core threads and allows up to 9, and idle
        // extra threads end after 1 second. Extra threads start only when the 128-slot queue is
        // full.
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(cpuCount + 1, cpuCount * 2 + 1, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue(128), new AsyncTaskThreadFactory());
    }

    public void onProgressUpdate(Progress... progressArr) {
    }

    /**
     * Hands the task to defaultExecutor, which runs one task at a time in order.
     */
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        // The params are stored before the future is submitted, so the callable sees them on the
        // worker thread.
        this.worker.params = params;
        this.status = Status.RUNNING;
        defaultExecutor.execute(this.future);
        return this;
    }

    /**
     * Reads cancelled, a flag separate from taskInvoked.
     */
    public final boolean isCancelled() {
        return this.cancelled.get();
    }

    public AsyncTask() {
        this.cancelled = new AtomicBoolean();
        this.worker = new TaskCallable(this);
        // The worker must exist before the future that wraps it.
        this.future = new WorkerFutureTask(this, this.worker);
        this.status = Status.PENDING;
        this.taskInvoked = new AtomicBoolean();
    }

    /**
     * Posts only while taskInvoked is false. TaskCallable sets it true before doInBackground.
     */
    public static void postResultIfNotInvoked(AsyncTask task, Object result) {
        if (!task.taskInvoked.get()) {
            task.postResult(result);
        }
    }

    /**
     * Message code 1 reaches deliverResult on the handler's thread. The argument is returned
     * unchanged.
     */
    public final Result postResult(Result result) {
        handler.obtainMessage(1, new AsyncTaskResult<Result>(this, result)).sendToTarget();
        return result;
    }


    public volatile Status status;

    public final WorkerTask<Params, Result> worker;

    /**
     * Casts every task to a bitmap worker task and every result to a Bitmap. The bitmap is applied
     * only when the task is not cancelled.
     */
    public static void deliverResult(AsyncTask task, Object result) {
        if (!task.isCancelled()) {
            ImageView imageView = null;
            BitmapTaskRegistry.BitmapWorkerTask bitmapTask = (BitmapTaskRegistry.BitmapWorkerTask) task;
            Bitmap bitmap = (Bitmap) result;
            if (bitmapTask.isCancelled()) {
                bitmap = null;
            }
            // The bitmap is set only if the view reference exists, the bitmap is non-null and not
            // recycled, and the registry still maps the view to this task. A view reused for a
            // newer load is left alone.
            if (!(bitmapTask.imageViewReference == null || bitmap == null || bitmap.isRecycled())) {
                imageView = bitmapTask.imageViewReference.get();
                if (bitmapTask != BitmapTaskRegistry.getBitmapWorkerTask(imageView)) {
                    imageView = null;
                }
            }
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
        // The task is marked finished even when it was cancelled and nothing was shown.
        task.status = Status.FINISHED;
    }

    public static AtomicBoolean getTaskInvoked(AsyncTask task) {
        return task.taskInvoked;
    }

    /**
     * Posts the result, then returns the same value, so the future's result matches what the
     * handler received.
     */
    public static Object postResultAndReturn(AsyncTask task, Object result) {
        task.postResult(result);
        return result;
    }
}
