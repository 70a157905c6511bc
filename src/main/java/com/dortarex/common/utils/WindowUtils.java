/*
 * Reports the default display's size in pixels for a Context, returning (0,0) when there is no
 * context or window manager.
 */
package com.dortarex.common.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class WindowUtils {
	
	public static Point getScreenSize(final Context context)
	{
    	if (context == null)
    	{
    		return new Point(0,0);
    	}
    	
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	
    	if (wm == null)
    	{
    		return new Point(0,0);
    	}
    	
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		
		if (size == null)
		{
			return new Point(0,0);
		}
		
		// getSize writes into the given Point, and its values are copied into a new Point for the
		// caller.
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		
		return new Point(width, height);
	}

}
