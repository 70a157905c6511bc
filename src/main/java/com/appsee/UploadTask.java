/*
 * Runs the Action2 and logs any Exception it throws, so the exception does not escape run.
 */
package com.appsee;

import org.jcodec.IntObjectMap;

final class UploadTask implements Runnable {
  final Action2 uploader;

  UploadTask(Action2 uploader) {
    this.uploader = uploader;
  }

  @Override
  public void run() {
    try {
      this.uploader.execute();
    } catch (Exception e) {
      Logger.logError(e, IntObjectMap.I(""));
    }
  }
}
