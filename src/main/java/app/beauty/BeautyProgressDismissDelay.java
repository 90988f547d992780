/*
 * Background runnable that waits 250 ms, then posts BeautyProgressDismiss to the UI thread, where
 * the dialog is closed.
 */
package app.beauty;

public class BeautyProgressDismissDelay implements Runnable
{
    public final SeekBarListener owner;

    public BeautyProgressDismissDelay(SeekBarListener owner)
    {

        this.owner = owner;
    }

    public void run()
    {
        try
        {

            // Blocks the calling thread, so this must not run on the UI thread.
            Thread.sleep(250);
            this.owner.activity.runOnUiThread(new BeautyProgressDismiss(this));
        }
        catch (InterruptedException e)
        {
            // An interrupt skips the post, and the dialog stays open.
            e.printStackTrace();
        }
    }
}
