/*
 * Background runnable that waits 250 ms, then posts ProgressDialogDismiss so the dialog is closed
 * on the UI thread.
 */
package app.beauty;

public class ProgressDialogDismissDelay implements Runnable
{
    public final SeekBarListener owner;

    public ProgressDialogDismissDelay(SeekBarListener owner)
    {

        this.owner = owner;
    }

    public void run()
    {
        try
        {

            // Blocks the calling thread for the delay, so this must not run on the UI thread.
            Thread.sleep(250);
            this.owner.activity.runOnUiThread(new ProgressDialogDismiss(this));

        }
        catch (InterruptedException e)
        {
            // An interrupt skips the post, and the progress dialog stays open.
            e.printStackTrace();
        }
    }
}
