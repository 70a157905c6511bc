/*
 * A ViewPager whose swiping can be turned on or off at run time through setPagingEnabled.
 */
package com.dortarex.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager
{
	// Set swipe enable and disable
	private boolean isSwipeEnabled = true;
	
	public MyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent)
	{

		// With swiping off, both touch hooks return false, so the pager neither takes touches from
		// its pages nor drags itself; page changes made in code still work.
		if (this.isSwipeEnabled) 
			return super.onTouchEvent(motionEvent);	
		else
			return false;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent)
	{

		if (this.isSwipeEnabled) 
			return super.onInterceptTouchEvent(motionEvent);
		else
			return false;
	}
 
	public void setPagingEnabled(boolean b) 
	{
		isSwipeEnabled = b;
 	}
	
	
}
