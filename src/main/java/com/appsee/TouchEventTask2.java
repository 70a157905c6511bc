package com.appsee;

import android.view.MotionEvent;

class TouchEventTask2 implements Action2 {

  final TouchListener2 parent;
  final MotionEvent event;	

	@Override
	public void run() throws Exception {
		
	  parent.owner.handleEvent(event);
	}

	TouchEventTask2(TouchListener2 enclosing, MotionEvent _event) {
	  parent = enclosing ;
	  event = _event;
  }

}
