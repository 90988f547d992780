/*
 * Runnable that starts the view controller's fade animation when the queue runs it.
 */
package app.zoom;

public class AnimationStarter implements Runnable 
{	
	public final ZoomImageView view;

	public AnimationStarter(ZoomImageView v) 
	{
		view = v;
	}

	@Override public void run()
	{
		view.controller.startAnimation();
	}
}
