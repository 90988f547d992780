/*
 * Wraps a command for SerialExecutor so that each finished command starts the next queued one.
 */
package async.task;

public class SerialRunnable implements Runnable {
    public final AsyncTask.SerialExecutor executor;
    public final Runnable runnable;

    public SerialRunnable(AsyncTask.SerialExecutor serialExecutor, Runnable r) {
        this.executor = serialExecutor;
        this.runnable = r;
    }

    @Override
    public void run() {
        try {
            this.runnable.run();
        } finally {
            // Placed in finally so a throwing command still advances the queue. Without it, active
            // would stay set and later tasks would never run.
            this.executor.scheduleNext();
        }
    }
}
