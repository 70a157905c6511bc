// Stand-in for the Facebook Android SDK 3.x Session (sign-in service): opens for the user a test or a run sets with
// setSignedInUser; with none set the sign-in is refused (CLOSED_LOGIN_FAILED, then a cancelled result to the
// activity). Callbacks arrive on the main thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;
        private final Activity activity;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            // Permissions are dropped; the SDK asks for them at sign-in and records which were
            // granted.
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Session build() {
            return new Session();
        }
    }

    static String signedInToken;
    static GraphUser signedInUser;
    static List<GraphUser> signedInFriends = new ArrayList<GraphUser>();
    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private String accessToken;

    /** Sets the account that the next sign-in opens; a null token makes sign-in fail. */
    public static void setSignedInUser(String accessToken, GraphUser user, List<GraphUser> friends) {
        signedInToken = accessToken;
        signedInUser = user;
        signedInFriends = friends != null ? friends : new ArrayList<GraphUser>();
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Builder(activity).build();
        // Without login UI the SDK still opens a session from a cached token. This stub keeps no
        // cache, so it always returns null here and leaves the active session unchanged.
        if (!allowLoginUI) {
            return null;
        }
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public void openForRead(final OpenRequest request) {
        state = SessionState.OPENING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                if (signedInToken != null) {
                    accessToken = signedInToken;
                    state = SessionState.OPENED;
                } else {
                    state = SessionState.CLOSED_LOGIN_FAILED;
                    error = new Exception("Facebook sign-in refused");
                }
                if (request.callback != null) {
                    request.callback.call(Session.this, state, error);
                }
                if (error != null) {
                    cancelLogin(request.activity);
                }
            }
        });
    }

    /** Hands the refused login back to the activity as a cancelled result, as the SDK's login screen does. */
    private static void cancelLogin(Activity activity) {
        try {
            Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onResult.setAccessible(true);
            onResult.invoke(activity, 64206, Activity.RESULT_CANCELED, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** This stand-in opens without a login activity, so no activity result belongs to it. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The SDK passes its login result to the pending sign-in and returns true when it handled
        // it.
        return false;
    }
}
