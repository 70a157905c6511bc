/*
 * A Runnable that hands its ErrorReport to CrashHandler.reportCrash when run.
 */
package com.appsee;

class CrashReportTask implements Runnable {
    final ErrorReport report;

    CrashReportTask(ErrorReport report) {
        this.report = report;
    }

    @Override
    public void run() {
        CrashHandler.reportCrash(report);
    }
}
