package com.appsee;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jcodec.MP4Muxer;
import org.jcodec.MathUtil;

class ThreadUtils {
    static final String EMPTY_STRING = "";
    private static ExecutorService executor;

    static {
        try {
            executor = Executors.newCachedThreadPool();
        } catch (Exception e) {
            Logger.logError(e, MP4Muxer.I(""));
        }
    }

    public static void runOnMainThread(Action2 action) {
        if (isMainThread()) runInline(action);
        else {
            try {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Object lock = new Object();
                synchronized (lock) {
                    mainHandler.post(new MainThreadTask(action, lock));
                    lock.wait();
                }
            } catch (Exception e) {
                Logger.logError(e, MP4Muxer.I(""));
            }
        }
    }

    public static void runInline(Action2 action) {
        try {
            action.execute();
        } catch (Exception e) {
            Logger.logError(e, MathUtil.I(""));
        }
    }

    public static boolean isMainThread() {
        return Thread.currentThread().equals(Looper.getMainLooper().getThread());
    }

    public static void runAsync(Action2 action) {
        executor.submit(new UploadTask(action));
    }

    public static void startUpload(ActionType actionType) {
        Context context = AppContextHolder.getApplication();
        Intent uploadIntent = new Intent(context, AppseeBackgroundUploader.class);
        uploadIntent.putExtra(EMPTY_STRING, actionType.ordinal());
        context.startService(uploadIntent);
        AppseeLog.log(MathUtil.I("") + actionType, 1);
    }
}
