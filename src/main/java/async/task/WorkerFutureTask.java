package async.task;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class WorkerFutureTask extends FutureTask {
    public final AsyncTask owner;

    public WorkerFutureTask(AsyncTask owner, Callable callable) {
        super(callable);
        this.owner = owner;
    }

    /**
     * Runs on the worker thread once the future ends and posts the result, or null on
     * cancellation, unless the worker already did.
     */
    @Override
    public void done() {
        try {
            // get() does not block here, because done runs only after the future has finished.
            AsyncTask.postResultIfNotInvoked(owner, get());
        } catch (InterruptedException e) {
            // When interrupted, nothing is posted.
            Log.w("AsyncTask", e);
        } catch (ExecutionException e) {
            // A throw from doInBackground is rethrown on the worker thread, carrying its own
            // cause.
            throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
        } catch (CancellationException e) {
            AsyncTask.postResultIfNotInvoked(owner, null);
        }
    }
}
