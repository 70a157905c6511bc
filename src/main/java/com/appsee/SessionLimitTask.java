/*
 * The owner argument is ignored; run only queues END_SESSION through ThreadUtils.startUpload.
 */
package com.appsee;

// The session reached its time limit: end it in the background service.
class SessionLimitTask implements Runnable {
    SessionLimitTask(SessionController owner) {
    }

    @Override
    public void run() {
        ThreadUtils.startUpload(ActionType.END_SESSION);
    }
}
