/*
 * A callable that lowers its thread to background priority, then runs the owning TaskWorker's
 * doInBackground with the params it inherits.
 */
package async.task;

import android.os.Process;

public class BackgroundCallable extends TaskWorker.TaskFuture {
    public final TaskWorker task;

    public BackgroundCallable(TaskWorker task) {
        super(null);
        this.task = task;
    }

    @Override
    public Object call() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        return this.task.doInBackground(this.params);
    }
}
