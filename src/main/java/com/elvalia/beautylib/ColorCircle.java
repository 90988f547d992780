/*
 * Custom view that draws up to three concentric circles, each centred at half the view's width on
 * both axes. The optional ring goes first, then the white border, then the fill, so each later
 * circle covers the middle of the one before.
 */
package com.elvalia.beautylib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round swatch drawn inside the view's width; set fillPaint's colour to choose the fill.
 */
public class ColorCircle extends View
{
	public boolean highlighted;
	public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Its colour depends on the constructor: main_color, hl_top_color or secondary_color.
	 */
	public Paint ringPaint;
	
	
	public ColorCircle(Context context) 
	{
		super(context);
		
		borderPaint.setColor(Color.WHITE);
		
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setColor(getResources().getColor(R.color.main_color));
		
	}
	
	public ColorCircle(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		borderPaint.setColor(Color.WHITE);
		
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setColor(getResources().getColor(R.color.hl_top_color));
	}
	
	public ColorCircle(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
		
		borderPaint.setColor(Color.WHITE);
		
		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setColor(getResources().getColor(R.color.secondary_color));
		
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{		
		// Radii are 0.34, 0.32 and 0.30 of the width, so at width 100 the ring and the border each
		// show as a 2 px band around a 30 px fill. The y centre also uses the width, so the
		// circles fit only if the height is at least the width.
		if(highlighted)
			canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() * 0.34f, ringPaint);
		
		canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() * 0.32f, borderPaint);
		
		canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() * 0.30f, fillPaint);
	}
}
