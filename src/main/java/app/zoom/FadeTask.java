/*
 * Each run advances the owner's frame, sets animPaint's alpha for it and reposts itself every
 * frameDelay ms until frame reaches frameTotal, which clears animating.
 */
package app.zoom;

public class FadeTask implements Runnable 
{
	public FadeTask(MaskController mc)
	{
		owner = mc;
	}
	public final MaskController owner;
	
	@Override public void run()
	{
		long thisFrameTime = System.nanoTime();
		float dt = thisFrameTime - owner.lastFrameTime;
		// Convert ns to ms.
		dt /= 1e6f;
		// Late runs skip frames: 120 ms elapsed with frameDuration 50 gives step 2, and under 50
		// ms still gives 1.
		int step = (int)(dt) / owner.frameDuration;
		if (step <= 0) step = 1;
		
		owner.frame += owner.frame == 0 ? 1 : step;
		int alpha = 0;
		// With the defaults threshold is 18: alpha climbs 12 per frame, holds 230 for frames 17 to
		// 34, then falls to 0 at 51.
		int threshold = owner.midIndex - owner.fadeMargin;
		if (owner.frame == threshold - 1)
		{
			alpha = owner.maxAlpha;
		}
		else if (owner.frame < threshold)
		{
			alpha = owner.alphaStep * owner.frame;
		}
		else if (owner.frame <= owner.midIndex + owner.fadeMargin)
		{
			alpha = owner.maxAlpha;
		}
		else// owner.frame > midIndex + fadeMargin
		{
			alpha = (owner.frameTotal - owner.frame) * owner.alphaStep;
		}
		int drawnAlpha = owner.animPaint.getAlpha();
		owner.animPaint.setAlpha(alpha);
		boolean running = true;
		if (owner.frame >= owner.frameTotal)
		{
			owner.animating = false;
			running = false;
		}
		if (running)
		{
			owner.view.postDelayed(this, owner.frameDelay);
		}
		// Frames whose alpha did not change, the plateau after its first frame, are not redrawn.
		if (alpha != drawnAlpha)
		{
			owner.view.invalidate();
		}
		owner.lastFrameTime = System.nanoTime();
	}
}
