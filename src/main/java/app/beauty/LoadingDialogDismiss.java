/*
 * UI-thread step that dismisses the activity's loading dialog, reached through the delay task and
 * its seek-bar listener owner.
 */
package app.beauty;

public class LoadingDialogDismiss implements Runnable
{
    public final LoadingDialogDismissDelay delayTask;

    public LoadingDialogDismiss(LoadingDialogDismissDelay _delayTask)
    {
        delayTask = _delayTask;
    }

    @Override
    public void run()
    {
        delayTask.owner.activity.loadingDialog.dismiss();
    }
}
