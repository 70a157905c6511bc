/*
 * Task that advances its owning WindowViewTracker by one tick.
 */
package com.appsee;

class SyncTask implements Action2 {
   final WindowViewTracker owner;


   @Override
   public void execute() throws Exception {
      // Synchronizing on the owner's lock keeps tick from overlapping any other code that holds
      // the same lock.
      synchronized(this.owner.lock) {
         this.owner.tick();
      }
   }

   SyncTask(WindowViewTracker owner) {
      this.owner = owner;
   }
}
