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
        // Priority 10 is Android's background level, below the UI thread.
        Process.setThreadPriority(10);
        return this.task.doInBackground(this.params);
    }
}
