package com.dortarex.common.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Returns inBitmap itself, so recycling the result also recycles the input.
 */
public class BlurScript {
	
	// Blurring is disabled: the bitmap is returned unchanged
	public static Bitmap blurImage(Context context, Bitmap inBitmap, float radius){
		return inBitmap;
	}

}
