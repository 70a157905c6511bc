/*
 * apply only queues a SHUTDOWN work item through ThreadUtils.startUpload; the shutdown itself runs
 * in the background service.
 */
package com.appsee;

// The user opted out: the SDK shuts down and drops what it stored.
class OptOutManager {
    private static OptOutManager instance;

    static synchronized OptOutManager getInstance() {
        if (instance == null) {
            instance = new OptOutManager();
        }
        return instance;
    }

    void apply() {
        ThreadUtils.startUpload(ActionType.SHUTDOWN);
    }
}
