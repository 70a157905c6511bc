/*
 * The owner argument is ignored; execute stops window tracking first and then queues END_SESSION.
 */
package com.appsee;

// The screen went off: stop watching windows and end the session in the background service.
class RecordingStopper implements Action2 {
    RecordingStopper(SessionController owner) {
    }

    @Override
    public void execute() throws Exception {
        WindowViewTracker.getInstance().stop();
        ThreadUtils.startUpload(ActionType.END_SESSION);
    }
}
