/*
 * Work items handed to ThreadUtils.startUpload: OptOutManager sends SHUTDOWN, and the session
 * stops send END_SESSION.
 */
package com.appsee;

// Work items of AppseeBackgroundUploader; their ordinal travels in the Intent.
enum ActionType {
    NONE, SESSION_START, START, RESUME, FOREGROUND, WAIT_FOR_SCREEN_STATE, FLUSH, END_SESSION, SHUTDOWN
}
