/*
 * Queues every start command as a Message on a private HandlerThread, so onHandleIntent calls run
 * one at a time, in arrival order, off the main thread. onCreate builds the handler before any
 * onStartCommand can post to it, which the service lifecycle ensures. onDestroy quits the looper,
 * which drops intents still queued.
 */
package com.dortarex.common.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * Like IntentService, each start intent is handed to onHandleIntent on one worker thread, but
 * the service does not stop itself when the queue is empty and asks to be restarted if killed.
 * It runs until stopService.
 */
public abstract class StickyIntentService extends Service {

    private final String name;
    private Looper serviceLooper;
    private Handler serviceHandler;

    public StickyIntentService(String name) {
        this.name = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("StickyIntentService[" + name + "]");
        thread.start();
        serviceLooper = thread.getLooper();
        serviceHandler = new Handler(serviceLooper) {
            @Override
            public void handleMessage(Message msg) {
                onHandleIntent((Intent) msg.obj);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startId is used only as the message's what value. It is never passed to stopSelf, which
        // is why the service keeps running.
        serviceHandler.sendMessage(serviceHandler.obtainMessage(startId, intent));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        serviceLooper.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; null means clients can't bind.
        return null;
    }

    /**
     * Runs on the worker thread. After a restart by the system the intent is null.
     */
    protected abstract void onHandleIntent(Intent intent);
}
