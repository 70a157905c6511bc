/*
 * Runnable that creates the encoder and starts it with the owner's screen size, bitrate, fps and
 * output path, then enters the owner's record loop. The latch is counted down on success and on
 * failure, so a waiting caller is released either way and can then check owner.error. On failure
 * the output is cleared and the loop never runs.
 */
package com.appsee;

import java.util.concurrent.CountDownLatch;

class InitializerTask implements Runnable
{
    final ScreenRecorder2 owner;
    final CountDownLatch latch;


    @Override
    public void run()
    {
        try
        {
            this.owner.encoder = new RecorderManager();
            this.owner.encoder.start(this.owner.screenSize.numerator, this.owner.screenSize.denominator, this.owner.bitrate, this.owner.fps, this.owner.outputPath, RemoteSettings.getInstance().getEnabledFlags().contains(EventFlag.ENCODER_DEBUG));
        }
        catch (Exception e)
        {
            this.owner.clearOutput();
            this.owner.error = e;
            return;
        }
        finally
        {
            this.latch.countDown();
        }

        this.owner.recordLoop();
    }


    InitializerTask(ScreenRecorder2 owner, CountDownLatch latch)
    {
        this.owner = owner;
        this.latch = latch;
    }
}
