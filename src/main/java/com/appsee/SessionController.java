/*
 * Singleton that drives the session lifecycle from remote settings. startSession checks the
 * platform level, application context, uploader service and permissions, then attaches itself to
 * the window, screen and change trackers and starts a SESSION_START upload. start either resets
 * when the SDK is disabled or over its buffer limit, or installs native crash handling once,
 * starts the session and, when verbose logging is set, screen recording with an optional
 * session-limit timer. The restarting flag decides whether endSession also dumps logcat and cleans
 * files.
 */
package com.appsee;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.util.List;

import org.jcodec.CAVLCWriter;
import org.jcodec.HRDParameters;

class SessionController implements EventSink, SessionListener, BooleanListener {
    private static SessionController instance = null;
    /**
     * Main-looper handler, created on first use, that runs sessionLimitTask; endSession removes
     * the pending task only when this handler exists.
     */
    private Handler handler;
    /**
     * Set once native crash handling is installed, so later start calls only call activate again.
     */
    private boolean nativeInitialized;
    /**
     * Guards startSession so the listeners are attached at most once; nothing in this class clears
     * it.
     */
    private boolean started;
    /**
     * When true, endSession skips the logcat dump and FileCleaner.cleanUp; resumeRecording and
     * handleRecordingResult clear it.
     */
    boolean restarting = false;
    private Runnable sessionLimitTask = new SessionLimitTask(this);

    public void start() throws Exception {
        AppseeLog.log(HRDParameters.I("") + RemoteSettings.getInstance().getServerUrl(), 2);
        // Debug capture mode lowers the threshold to info and turns file logging on; endSession
        // turns file logging off again in that mode.
        if (RemoteSettings.getInstance().getCaptureMode() == CaptureMode.DEBUG) {
            AppseeLog.setLevel(AppseeLog.LEVEL_INFO);
            AppseeLog.setFileLogging(true);
        }

        if (!RemoteSettings.getInstance().getEnabled()) {
            reset();
        } else if (FileStore.isOverLimit(RemoteSettings.getInstance().getMaxBufferBytes())) {
            AppseeLog.logAt(CAVLCWriter.I(""), 2);
            reset();
        } else {
            if (RemoteSettings.getInstance().getAutoUpload()) {
                // Native setup happens only on the first start; later starts only call activate.
                if (!this.nativeInitialized) {
                    AppseeLog.log(HRDParameters.I(""), AppseeLog.LEVEL_INFO);
                    CrashHandler.install();
                    AppseeNativeExtensions.initialize();
                    this.nativeInitialized = true;
                }

                AppseeNativeExtensions.activate();
            }

            if (RemoteSettings.getInstance().getCrashReportingEnabled()) {
                saveDeviceInfo();
            }

            ViewTracker2.getInstance().refresh();
            Session2.getInstance().start();
            if (RemoteSettings.getInstance().getOptOut()) {
                OptOutManager.getInstance().apply();
            }

            // Screen recording is tied to the verbose-logging setting; any failure while starting
            // it turns that setting off, and the session goes on without recording.
            if (RemoteSettings.getInstance().getVerboseLogging()) {
                try {
                    ScreenRecorder2.getInstance().start();
                    if (RemoteSettings.getInstance().getWifiOnlyUpload()) {
                    }

                    int delayMs;
                    if (RemoteSettings.getInstance().getSessionLimit() > 0) {
                        // the session limit is given in seconds
                        delayMs = 1000 * RemoteSettings.getInstance().getSessionLimit();
                        AppseeLog.log(CAVLCWriter.I("") + delayMs, AppseeLog.LEVEL_INFO);
                        if (this.handler == null) {
                            this.handler = new Handler(Looper.getMainLooper());
                        }

                        // For example, a limit of 30 posts the task to fire after 30000 ms, unless
                        // endSession removes it first.
                        this.handler.postDelayed(this.sessionLimitTask, delayMs);
                    }
                } catch (Exception e) {
                    Logger.logError(e, HRDParameters.I(""));
                    RemoteSettings.getInstance().setVerboseLogging(false);
                }
            }

            // Reached on every enabled start, even when recording failed to start.
            this.scheduleTask();
        }
    }

    public void startSession(String key) throws Exception {
        // A repeated call only logs, and it reports a screen event directly when neither
        // ScreenStateMonitor support nor instrumentation is available.
        if (this.started) {
            AppseeLog.log(HRDParameters.I(""), 2);
            if (!ScreenStateMonitor.isSupported() && !AppContextHolder.isInstrumentationReady()) {
                ScreenStateMonitor.getInstance().onScreenEvent(CAVLCWriter.I(""));
            }
        } else if (Build.VERSION.SDK_INT < 8) {
            AppseeLog.log(HRDParameters.I(""), AppseeLog.LEVEL_ERROR);
            RemoteSettings.getInstance().setVerboseLogging(false);
            RemoteSettings.getInstance().setEnabled(false);
        } else if (ReflectionUtils.isInApplication()) {
            AppseeLog.log(CAVLCWriter.I(""), AppseeLog.LEVEL_ERROR);
        } else if (!AppContextHolder.initApplication()) {
            AppseeLog.log(HRDParameters.I(""), AppseeLog.LEVEL_ERROR);
        } else if (this.hasRequiredPermissions()) {
            this.started = true;
            // started is already true here, so when this case aborts, later calls take the first
            // branch and do not retry.
            if (!ScreenStateMonitor.isSupported() && AppContextHolder.isInstrumentationReady()) {
                AppseeLog.log(CAVLCWriter.I(""), AppseeLog.LEVEL_ERROR);
            } else {
                RemoteSettings.getInstance().setApiKey(key);
                WindowViewTracker.getInstance().setListener(this);
                ScreenStateMonitor.getInstance().setListener(this);
                ChangeNotifier.getInstance().addListener(this);
                ScreenStateMonitor.getInstance().registerLifecycle();
                WindowViewTracker.getInstance().start();
                ThreadUtils.startUpload(ActionType.SESSION_START);
            }
        }
    }

    /**
     * Stops everything and disables both settings; unlike endSession it also deletes all stored
     * files through FileCleaner.clearAll.
     */
    public void shutdown() throws Exception {
        AppseeLog.log(HRDParameters.I(""), 2);
        FileStore.ensureDirectory();
        ResourceCleaner.cleanup();
        RemoteSettings.getInstance().setVerboseLogging(false);
        RemoteSettings.getInstance().setEnabled(false);
        Session2.getInstance().reset(false);
        ScreenRecorder2.getInstance().reset();
        FileCleaner.getInstance().clearAll();
    }

    private SessionController() {
        this.nativeInitialized = false;
        this.started = false;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SessionController getInstance() {
        if (instance == null) {
            instance = new SessionController();
        }

        return instance;
    }

    public void endSession() throws Exception {
        // Read before flushing, so the logcat dump at the end depends on whether a session was
        // running when this call began.
        boolean wasStarted = Session2.getInstance().isStarted();
        // Removing the pending limit task keeps it from firing after the session has ended.
        if (RemoteSettings.getInstance().getSessionLimit() > 0 && this.handler != null) {
            this.handler.removeCallbacks(this.sessionLimitTask);
        }

        // Flush and stop failures are caught separately, so one does not skip the other, and the
        // finally block still runs.
        try {
            if (Session2.getInstance().isStarted()) {
                try {
                    Session2.getInstance().flush();
                } catch (Exception e) {
                    Logger.logError(e, HRDParameters.I(""));
                }
            }

            if (ScreenRecorder2.getInstance().isRunning()) {
                try {
                    ScreenRecorder2.getInstance().stop();
                } catch (Exception e) {
                    Logger.logError(e, CAVLCWriter.I(""));
                }
            }
        } finally {
            if (RemoteSettings.getInstance().getCaptureMode() == CaptureMode.DEBUG) {
                AppseeLog.setFileLogging(false);
            }

            // During a restart the logcat dump and FileCleaner.cleanUp are both skipped.
            if (!this.restarting) {
                if (wasStarted) {
                    AppseeLog.dumpLogcatIfEnabled();
                }

                FileCleaner.getInstance().cleanUp();
            }

        }

    }

    public void flush() throws Exception {
        if (ScreenRecorder2.getInstance().isRunning()) {
            ScreenRecorder2.getInstance().stop();
        }

    }

    /**
     * Stops tracking, resets a started session and, if recording was running, stops it and deletes
     * two storage entries whose names are built from the server URL. Errors from stopping the
     * tracker and the recorder are logged, not thrown.
     */
    public void reset() {
        AppseeLog.log(HRDParameters.I(""), AppseeLog.LEVEL_INFO);

        try {
            WindowViewTracker.getInstance().stop();
        } catch (Exception e) {
            Logger.logError(e, CAVLCWriter.I(""));
        }

        if (Session2.getInstance().isStarted()) {
            Session2.getInstance().reset(true);
        }

        if (ScreenRecorder2.getInstance().isRunning()) {
            try {
                ScreenRecorder2.getInstance().stop();
                File primaryFile = FileStore.getStorageFile(RemoteSettings.getInstance().getServerUrl() + HRDParameters.I("") + "");
                File secondaryFile = FileStore.getStorageFile(RemoteSettings.getInstance().getServerUrl() + CAVLCWriter.I("") + "");
                FileStore.deleteRecursively(primaryFile);
                FileStore.deleteRecursively(secondaryFile);
            } catch (Exception e) {
                Logger.logError(e, HRDParameters.I(""));
            }
        }

    }

    public void resumeRecording() {
        this.restarting = false;
        ThreadUtils.startUpload(ActionType.RESUME);
    }

    /**
     * Acts only when the recorder is not paused, then sets paused to true and logs a session
     * event, so repeated calls add no duplicate events.
     */
    public void enableRecording() {
        if (!ScreenRecorder2.getInstance().isPaused()) {
            AppseeLog.log(HRDParameters.I(""), 2);
            ScreenRecorder2.getInstance().setPaused(true);
            Session2.getInstance().logEvent(CAVLCWriter.I(""), null);
        }
    }

    public void onAppForeground() {
        AppseeLog.log(CAVLCWriter.I(""), AppseeLog.LEVEL_INFO);
        ThreadUtils.startUpload(ActionType.FOREGROUND);
    }

    /**
     * Counterpart of enableRecording: acts only when the recorder is paused and sets paused back
     * to false.
     */
    public void disableRecording() {
        if (ScreenRecorder2.getInstance().isPaused()) {
            AppseeLog.log(CAVLCWriter.I(""), 2);
            ScreenRecorder2.getInstance().setPaused(false);
            Session2.getInstance().logEvent(HRDParameters.I(""), null);
        }
    }

    @Override
    public void onStart() {
        ThreadUtils.runInline(new RecordingStarter(this));
    }

    /**
     * Returns true only when the background uploader service is declared and both permission
     * checks pass; a missing service returns false before any permission is checked.
     */
    private boolean hasRequiredPermissions() {
        boolean result = false;
        Context context = AppContextHolder.getApplication();

        try {
            context.getPackageManager().getServiceInfo(new ComponentName(context, AppseeBackgroundUploader.class), 0);
        } catch (PackageManager.NameNotFoundException e) {
            AppseeLog.log(CAVLCWriter.I(""), AppseeLog.LEVEL_ERROR);
            return result;
        }

        // 0 is the platform's permission-granted value; only the first failing check is logged.
        if (context.checkCallingOrSelfPermission(HRDParameters.I("")) != 0) {
            AppseeLog.log(CAVLCWriter.I(""), AppseeLog.LEVEL_ERROR);
        } else if (context.checkCallingOrSelfPermission(HRDParameters.I("")) != 0) {
            AppseeLog.log(CAVLCWriter.I(""), AppseeLog.LEVEL_ERROR);
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void attachProperty(Property property) {
        Session2.getInstance().setState(property);
    }

    /**
     * Views are tracked only while a session is started.
     */
    @Override
    public void flushPending() throws Exception {
        if (Session2.getInstance().isStarted()) {
            ViewTracker2.getInstance().track();
        }
    }

    @Override
    public void collectViews(InputHandler inputHandler, List<View> views) {
        inputHandler.addViews(views);
    }

    /**
     * Both branches clear restarting before endSession, so that call also dumps logcat, if a
     * session was running, and cleans files. A started session is first marked for sampling and
     * given the report as metadata.
     */
    public void handleRecordingResult(ErrorReport report) throws Exception {
        if (Session2.getInstance().isStarted()) {
            ScreenRecorder2.getInstance().clearStopRequest();
            AppseeLog.log(CAVLCWriter.I(""), 2);
            Session2.getInstance().setSampling(true);
            Session2.getInstance().setMetadata(report);
            this.restarting = false;
            this.endSession();
        } else if (ScreenRecorder2.getInstance().isStopRequested()) {
            this.restarting = false;
            this.endSession();
        }

    }

    /**
     * The flush task is posted to the main thread rather than run here, with a log line before and
     * after posting.
     */
    private void scheduleTask() {
        AppseeLog.log(CAVLCWriter.I(""), AppseeLog.LEVEL_INFO);
        ThreadUtils.runOnMainThread(new FlushTask(WindowViewTracker.getInstance()));
        AppseeLog.log(HRDParameters.I(""), AppseeLog.LEVEL_INFO);
    }

    /**
     * Stores the app icon under a name built from the server URL; a failure is logged and does not
     * stop start.
     */
    private void saveDeviceInfo() {
        try {
            FileStore.saveDrawable(RemoteSettings.getInstance().getServerUrl() + CAVLCWriter.I(""), AppIconHelper.getAppIcon());
        } catch (Exception e) {
            Logger.logError(e, HRDParameters.I(""));
        }

    }

    @Override
    public void logMessage(String message) {
        EventBus.getInstance().recordMessage(message);
    }

    /**
     * Records STATE_ON with one of two labels chosen by flag, or STATE_OFF when not active.
     */
    @Override
    public void onStateChanged(boolean active, boolean flag) {
        if (active) {
            EventBus.getInstance().addAction(ActionNames.STATE_ON, flag ? CAVLCWriter.I("") : HRDParameters.I(""), null, null);
        } else {
            EventBus.getInstance().addAction(ActionNames.STATE_OFF, null, null, null);
        }

    }

    /**
     * prepare always runs, and dispatch runs only while a session is started.
     */
    @Override
    public void enqueueEvent(InputHandler inputHandler) throws Exception {
        inputHandler.prepare();
        if (Session2.getInstance().isStarted()) {
            inputHandler.dispatch();
        }

    }

    /**
     * Relabels the latest STATE_ON action only if it is within 1250 ms of session time; an action
     * at 5000 ms can still be changed until elapsed time 6250.
     */
    @Override
    public void onStateChanged(boolean value) {
        ElementInfo lastAction = EventBus.getInstance().getLastAction(ActionNames.STATE_ON);
        if (lastAction != null) {
            if (Session2.getInstance().getElapsedTime() - lastAction.getTime() <= 1250L) {
                AppseeLog.log(CAVLCWriter.I("") + value, AppseeLog.LEVEL_INFO);
                lastAction.setPath(value ? HRDParameters.I("") : CAVLCWriter.I(""));
            }
        }

    }

    @Override
    public void onStop() {
        ThreadUtils.runInline(new RecordingStopper(this));
    }
}
