/*
 * An IntentService that reads an action index from the intent extras, turns it into an ActionType,
 * and on the service's worker thread calls the matching singleton controller. Exceptions raised
 * while dispatching are passed to reportError along with the action being handled. A closing log
 * line is written after a normal run or a reported exception, but not after the early returns.
 */
package com.appsee;

import android.app.IntentService;
import android.content.Intent;

import org.jcodec.AbstractMP4MuxerTrack;
import org.jcodec.NALUnit;

public class AppseeBackgroundUploader extends IntentService {
    public AppseeBackgroundUploader() {
        super(AbstractMP4MuxerTrack.I(""));
    }

    private void reportError(Exception exception, ActionType actionType) {
        Logger.logError(exception, new StringBuilder().insert(0, NALUnit.I("")).append(actionType).append(AbstractMP4MuxerTrack.I("")).toString());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ActionType actionType = ActionType.NONE;
        try {
            if (intent == null || intent.getExtras() == null) {
                AppseeLog.log(NALUnit.I(""), 1);
                return;
            }
            // The extra holds the enum ordinal, so a value outside the range of
            // ActionType.values() throws ArrayIndexOutOfBoundsException. The generic catch handles
            // it, and actionType is still NONE at that point.
            actionType = ActionType.values()[intent.getExtras().getInt("")];
            AppseeLog.log(new StringBuilder().insert(0, AbstractMP4MuxerTrack.I("")).append(actionType).toString(), 1);
            switch (actionType) {
                case END_SESSION:
                    SessionController.getInstance().endSession();
                    break;
                case FLUSH:
                    SessionController.getInstance().flush();
                    break;
                case SHUTDOWN:
                    SessionController.getInstance().shutdown();
                    break;
                case WAIT_FOR_SCREEN_STATE:
                    ScreenStateMonitor.getInstance().waitForScreenState();
                    break;
                case SESSION_START:
                case START:
                    // Only start when not already recording
                    if (!Session2.getInstance().isStarted()) {
                        SessionController.getInstance().start();
                        break;
                    }
                    // This runs only when a session has already started. Nothing is started, and
                    // the message is logged at level 3 instead of 1.
                    AppseeLog.log(NALUnit.I(""), 3);
                    break;
                default:
                    break;
            }
        } catch (NullPointerException e) {
            if (e.getMessage() == "") {
                AppseeLog.log(AbstractMP4MuxerTrack.I(""), 1);
                return;
            }
            // Any other null pointer failure is reported in the same way as a general exception.
            reportError(e, actionType);
        } catch (Exception e) {
            reportError(e, actionType);
        }
        AppseeLog.log(new StringBuilder().insert(0, NALUnit.I("")).append(actionType).toString(), 1);
    }
}
