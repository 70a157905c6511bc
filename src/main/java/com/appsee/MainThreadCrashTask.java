/*
 * An Action2 that hands its ErrorReport to CrashHandler.reportCrashOnThread when executed.
 */
package com.appsee;

class MainThreadCrashTask implements Action2 {
    final ErrorReport report;

    MainThreadCrashTask(ErrorReport report) {
        this.report = report;
    }

    @Override
    public void execute() throws Exception {
        CrashHandler.reportCrashOnThread(report);
    }
}
