/*
 * Runnable that aborts the owner's current request when it runs.
 */
package com.appsee;

class AbortTask implements Runnable {
   final ReportSender owner;


   @Override
   public void run() {
      // Reads owner.currentRequest at run time, so it aborts whatever request the owner holds
      // then, not one captured at construction.
      this.owner.currentRequest.abort();
   }

   AbortTask(ReportSender owner) {
      this.owner = owner;
   }
}
