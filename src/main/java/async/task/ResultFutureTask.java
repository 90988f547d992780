/*
 * A future for a TaskWorker that, once finished, posts the outcome to TaskWorker's handler. A
 * cancelled task posts code 3 with a null result. Other outcomes post code 1 with the computed
 * result.
 */
package async.task;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class ResultFutureTask extends FutureTask {
    public final TaskWorker owner;

    public ResultFutureTask(TaskWorker owner, Callable callable) {
        super(callable);
        this.owner = owner;
    }

    /**
     * FutureTask calls done after completion, so get returns at once here.
     */
    @Override
    public void done() {
        Object result = null;
        try {
            result = get();
        } catch (InterruptedException e) {
            // An interrupt is only logged. Control then falls through and posts code 1 with a null
            // result.
            Log.w("MyAsyncTask", e);
        } catch (ExecutionException e2) {
            // A failure inside the callable is rethrown, wrapping its original cause.
            throw new RuntimeException("An error occured while executing doInBackground()", e2.getCause());
        } catch (CancellationException e3) {
            TaskWorker.handler.obtainMessage(3, new TaskWorker.TaskResult(owner, null)).sendToTarget();
            return;
        } catch (Throwable th) {
            new RuntimeException("An error occured while executing doInBackground()", th);
        }
        TaskWorker.handler.obtainMessage(1, new TaskWorker.TaskResult(owner, result)).sendToTarget();
    }
}
