/*
 * Task that makes its owning WindowViewTracker scan views once, for the code that runs Action2
 * tasks.
 */
package com.appsee;

import org.jcodec.Util;

class FlushTask implements Action2 {
   final WindowViewTracker owner;

   @Override
   public void execute() throws Exception {
      try {
         this.owner.scanViews();
      } catch (Exception e) {
         Logger.logError(e, Util.I(""));
      }

   }

   FlushTask(WindowViewTracker owner) {
      this.owner = owner;
   }
}
