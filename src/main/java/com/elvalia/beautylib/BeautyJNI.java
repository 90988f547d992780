/*
 * Static bridge to the native "people_det" library, which a static initializer loads once when the
 * class is first used. It declares native entry points for bilateral filtering, detail maps,
 * eye-ball position and face detection with rect and landmarks. applyBilateralFilter only forwards
 * its arguments to jniApplyBilateralFilter and returns that result.
 */
package com.elvalia.beautylib;

import android.graphics.Bitmap;
import android.util.Log;

public class BeautyJNI 
{
	public static int[] applyBilateralFilter(int[] colorArray, int width, int height, int radius, int precision)
	{
		return jniApplyBilateralFilter(colorArray, width, height, radius, precision);
	}
	
	public native static void jniGenerateDetailMapArray(int[] coloredBitmap, int[] grayBitmap);
	public native static int[] jniApplyBilateralFilter(int[] colorArray, int width, int height, int radius, int precision);
	public native static int[] jniGetEyeBallPosition(Bitmap inputBitmap, int x, int y, int width, int height);
	
	// FACE ----------------------------------
	public native static int jniFaceDetectInit(Bitmap inputBitmap, String faceDetModel);
	public native static int[]  jniGetFaceRect();
	public native static int[] jniGetFaceLandmarks(int eyeWhiteningVal);
	public native static void jniNativeClassInit(String faceDetModel);

	
	static 
	{	
		try
		{
			System.loadLibrary("people_det");
			Log.d("PeopleDet", "jniNativeClassInit success");
		}
		catch (UnsatisfiedLinkError e) 
		{
			// A missing library is only logged, so the class still loads and any later native call
			// throws UnsatisfiedLinkError.
			Log.d("PeopleDet", "library not found!");
		}
	}

}
