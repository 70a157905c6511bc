/*
 * Action2 run when recording starts. It logs, cleans files, marks the owning SessionController as
 * restarting, starts window tracking, clears session events and starts an upload of type START.
 */
package com.appsee;

import org.jcodec.NIOUtils;

class RecordingStarter implements Action2 {
  final SessionController owner;

	@Override
	public void execute() throws Exception {
		AppseeLog.log(NIOUtils.I(""), 1);
		FileCleaner.getInstance().clean();
		owner.restarting = true;
		WindowViewTracker.getInstance().start();
		Session2.getInstance().clearEvents();
		ThreadUtils.startUpload(ActionType.START);
	}

	RecordingStarter(SessionController owner) {
	  this.owner = owner;
  }

}
