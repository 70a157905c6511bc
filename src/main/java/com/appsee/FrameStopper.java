package com.appsee;

class FrameStopper implements Action2
{
	final ActivityLifecycleInstrumentation ac;

	@Override
	public void execute() throws Exception
	{
		ac.tracker.start();
	}

	FrameStopper(ActivityLifecycleInstrumentation ac)
	{
		this.ac = ac;
	}
}
