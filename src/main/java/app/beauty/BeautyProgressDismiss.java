/*
 * UI-thread step that dismisses the activity's beauty progress dialog, reached through the delay
 * task and its seek-bar listener owner.
 */
package app.beauty;

public class BeautyProgressDismiss implements Runnable
{
    public final BeautyProgressDismissDelay delayTask;

    public BeautyProgressDismiss(BeautyProgressDismissDelay _delayTask)
    {
        delayTask = _delayTask;
    }

    @Override
    public void run()
    {

        delayTask.owner.activity.beautyProgress.dismiss();

    }
}
