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
        // Sets the flag that postResultIfNotInvoked reads before any work runs. postResultAndReturn
        // then posts the result itself.
        AsyncTask.getTaskInvoked(this.task).set(true);
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        return AsyncTask.postResultAndReturn(this.task, this.task.doInBackground(this.params));
    }
}
