/*
 * Acts as the process-wide default uncaught-exception handler. It logs each crash and hands an
 * ErrorReport to reporting code. Then it forwards the throwable to the handler that was installed
 * before it. The path is uncaughtException, then handleCrash, then reportCrashOnThread or a task
 * posted to the main thread, then reportCrash.
 */
package com.appsee;

import org.jcodec.MathUtil;

class CrashHandler implements Thread.UncaughtExceptionHandler {
   public static void install() {
      try {
         Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
         // Skips installing when a CrashHandler is already the default, so repeated install calls
         // never chain the handler to itself.
         if(!(current instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(current));
         }
      } catch (Exception e) {
         Logger.logError(e, MathUtil.I(""));
      }

   }

   @Override
   public void uncaughtException(Thread thread, Throwable throwable) {
      // On the main thread the report finishes before the previous handler runs. On other threads
      // the work is only posted to the main thread, and forwarding continues without waiting.
      handleCrash(new ErrorReport(throwable), ThreadUtils.isMainThread());

      try {
         if(this.previousHandler != null) {
            this.previousHandler.uncaughtException(thread, throwable);
         }
      } catch (Exception e) {
         Logger.logError(e, MathUtil.I(""));
      }

   }

   static void reportCrash(ErrorReport report) {
      try {
         // Stops view tracking before passing the report on. Any exception is logged and not
         // rethrown, so the crash path keeps going.
         WindowViewTracker.getInstance().stop();
         SessionController.getInstance().handleRecordingResult(report);
      } catch (Exception e) {
         Logger.logError(e, MathUtil.I(""));
      }

   }

   // on the main thread the report runs on a separate thread and is waited for
   static void reportCrashOnThread(ErrorReport report) throws Exception {
      if(ThreadUtils.isMainThread()) {
         Thread reportThread = new Thread(new CrashReportTask(report));
         reportThread.start();
         // join blocks the caller until the report thread ends. That keeps uncaughtException from
         // reaching the previous handler early.
         reportThread.join();
      } else {
         reportCrash(report);
      }

   }

   public static void handleCrash(ErrorReport report, boolean immediate) {
      try {
         // Logs before branching, so the throwable is logged even if the reporting step later
         // fails.
         Logger.logError(report.getThrowable(), MathUtil.I(""));
         if(immediate) {
            reportCrashOnThread(report);
         } else {
            ThreadUtils.runOnMainThread(new MainThreadCrashTask(report));
         }
      } catch (Exception e) {
         Logger.logError(e, MathUtil.I(""));
      }

   }

   CrashHandler(Thread.UncaughtExceptionHandler previousHandler) {
      this.previousHandler = previousHandler;
   }

   private Thread.UncaughtExceptionHandler previousHandler;
}
