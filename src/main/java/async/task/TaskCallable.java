package async.task;

import android.os.Process;

public class TaskCallable extends AsyncTask.WorkerTask {
    public final AsyncTask task;

    public TaskCallable(AsyncTask task) {
        super();
        this.task = task;
    }

    @Override
    public Object call() {
        // Sets the flag that postResultIfNotCancelled reads before any work runs. finishAndReturn
        // then posts the result itself.
        AsyncTask.getCancelled(this.task).set(true);
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        return AsyncTask.finishAndReturn(this.task, this.task.doInBackground(this.params));
    }
}
