/*
 * Wraps a ScreenRecorder2 as an Action2 so that each execute call advances it by one tick.
 */
package com.appsee;

class RecorderTaskAdapter implements Action2
{
	final ScreenRecorder2 delegate;

	@Override
	public void execute() throws Exception {
		delegate.tick();
	}
	
	RecorderTaskAdapter(ScreenRecorder2 delegate) {
		this.delegate = delegate;
		}
}
