/*
 * An Action2 whose execute calls onScreenOn on the tracker of the ActivityLifecycleInstrumentation
 * it was built with.
 */
package com.appsee;

class FrameStopper implements Action2
{
	final ActivityLifecycleInstrumentation ac;

	@Override
	public void execute() throws Exception
	{
		ac.tracker.onScreenOn();
	}

	FrameStopper(ActivityLifecycleInstrumentation ac)
	{
		this.ac = ac;
	}
}
