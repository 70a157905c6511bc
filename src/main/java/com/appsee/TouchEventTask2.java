/*
 * Action2 that, when executed, passes its captured MotionEvent to the owning InputHandler's
 * handleEvent.
 */
package com.appsee;

import android.view.MotionEvent;

class TouchEventTask2 implements Action2 {

  final InputHandler owner;
  final MotionEvent event;	

	@Override
	public void execute() throws Exception {
		
	  owner.handleEvent(event);
	}

	TouchEventTask2(InputHandler owner, MotionEvent _event) {
	  this.owner = owner;
	  event = _event;
  }

}
