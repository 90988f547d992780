/*
 * UI-thread step that dismisses the activity's progress dialog, reached through the delay task and
 * its seek-bar listener owner.
 */
package app.beauty;

public class ProgressDialogDismiss implements Runnable
{
    public final ProgressDialogDismissDelay delayTask;

    public ProgressDialogDismiss(ProgressDialogDismissDelay _delayTask)
    {
        delayTask = _delayTask;
    }

    @Override
    public void run()
    {
        delayTask.owner.activity.progressDialog.dismiss();
    }
}
