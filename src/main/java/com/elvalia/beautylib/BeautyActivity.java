package com.elvalia.beautylib;

import android.graphics.Bitmap;

import base.BaseActivity;

/**
 * The face-beauty editor.
 */
public class BeautyActivity extends BaseActivity {
    public static Bitmap previewBitmap;
    public static String outputDirPath;
    public static String cachePath;
}
