/*
 * Records a short test video of coloured bars with RecorderManager. It writes to the storage file
 * for the static label and takes size, batch size, frame rate and the H264 flag from
 * RemoteSettings. getInstance must run first: it sets the label and both palettes, which drawBars
 * and runTestRecording read.
 */
package com.appsee;

import android.graphics.Color;
import android.graphics.Paint;

import org.jcodec.ScalingList;
import org.jcodec.SeqParameterSet;

class TestRecorder {
   private static int[] alternatePalette;
   private boolean running;
   private static String label;
   private static TestRecorder instance;
   private static int[] palette;

   // fills the canvas with four vertical bars in the given colours
   private void drawBars(BitmapCanvas canvas, Fraction size, Paint paint, int[] colors) {
      // The edges split the width, held in numerator, into quarters. For example, width 320 gives
      // edges at 80, 160 and 240, and the last bar runs to the full width.
      int firstEdge = (int)(0.25F * (float)size.numerator);
      int secondEdge = (int)(0.5F * (float)size.numerator);
      int thirdEdge = (int)(0.75F * (float)size.numerator);
      // Fills the whole canvas with one colour before the bars are drawn over it.
      canvas.getCanvas().drawColor(-16777216);
      paint.setColor(colors[0]);
      canvas.getCanvas().drawRect(0.0F, 0.0F, (float)firstEdge, (float)size.denominator, paint);
      paint.setColor(colors[1]);
      canvas.getCanvas().drawRect((float)firstEdge, 0.0F, (float)secondEdge, (float)size.denominator, paint);
      paint.setColor(colors[2]);
      canvas.getCanvas().drawRect((float)secondEdge, 0.0F, (float)thirdEdge, (float)size.denominator, paint);
      paint.setColor(colors[3]);
      canvas.getCanvas().drawRect((float)thirdEdge, 0.0F, (float)size.numerator, (float)size.denominator, paint);
   }

   public void runTestRecording() throws Exception {
      // The running flag makes a second call return at once while a recording is in progress.
      // finally resets it even after an error.
      if(!this.running) {
         this.running = true;

         try {
            // Fraction's numerator serves as width and its denominator as height for the recorder,
            // the canvas and the bars.
            Fraction size = new Fraction(RemoteSettings.getInstance().getTimeoutSeconds(), RemoteSettings.getInstance().getMaxSessionSize());
            // The setting is multiplied by 1024. For example, 64 becomes 65536.
            int batchBytes = RemoteSettings.getInstance().getBatchSize() * 1024;
            int fps = (int)RemoteSettings.getInstance().getSampleRate();
            long startTime = Clock.now();
            String path = FileStore.getStorageFile(getLabel()).getAbsolutePath();
            AppseeLog.log((new StringBuilder()).insert(0, SeqParameterSet.I("")).append(size.numerator).append(ScalingList.I("")).append(size.denominator).append(SeqParameterSet.I("")).append(fps).append(ScalingList.I("")).append(path).toString(), 1);
            RecorderManager recorder = new RecorderManager();
            recorder.start(size.numerator, size.denominator, batchBytes, fps, path, RemoteSettings.getInstance().getEnabledFlags().contains(EventFlag.H264));
            BitmapCanvas canvas = new BitmapCanvas(size.numerator, size.denominator);
            Paint paint = new Paint();
            paint.setStrokeWidth(0.0F);
            this.drawBars(canvas, size, paint, palette);
            long frameTime = 0L;
            int frame = 0;

            // four seconds of frames, switching the palette every second
            while(frame <= fps * 4) {
               // Frames 0 to fps-1 use the palette and fps to 2fps-1 the alternate one. From 2fps
               // the palette is used again, and from 3fps to 4fps the alternate one. With fps 10
               // that is 41 frames in all.
               if(frame == fps || frame == fps * 3) {
                  this.drawBars(canvas, size, paint, alternatePalette);
               }

               if(frame == fps * 2) {
                  this.drawBars(canvas, size, paint, palette);
               }

               AppseeLog.log((new StringBuilder()).insert(0, SeqParameterSet.I("")).append(frame).append(ScalingList.I("")).append(frameTime).toString(), 1);
               recorder.addFrame(canvas, frameTime);
               // Each frame's time moves forward by 1000000/fps, for example 100000 at fps 10. A
               // rate of 0 makes this division throw, and the catch then deletes the output.
               frameTime += 1000000 / fps;
               frame++;
            }

            AppseeLog.log(SeqParameterSet.I(""), 1);
            recorder.finish();
            AppseeLog.log((new StringBuilder()).insert(0, ScalingList.I("")).append(Clock.now() - startTime).append(SeqParameterSet.I("")).toString(), 1);
         } catch (Exception e) {
            Logger.logError(e, ScalingList.I(""));
            // On any failure the partly written storage file for the label is deleted recursively.
            FileStore.deleteRecursively(FileStore.getStorageFile(getLabel()));
         } finally {
            this.running = false;
         }
      }
   }

   public TestRecorder() {
   }

   public static synchronized TestRecorder getInstance() {
      if(instance == null) {
         instance = new TestRecorder();
         // The label and palettes are set only when the first instance is created. Later calls
         // return that same instance.
         label = "";
         palette = new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
         alternatePalette = new int[]{Color.WHITE, Color.BLUE, Color.GREEN, Color.RED};
      }

      return instance;
   }

   public static String getLabel() {
      return label;
   }
}
