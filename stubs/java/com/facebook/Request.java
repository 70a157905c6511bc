// Stand-in for the Facebook Android SDK 3.x Request (Graph /me and /me/friends): answers from the account set on
// Session.setSignedInUser when the session holds its token; otherwise the callback gets no user. Callbacks arrive
// on the main thread after executeAsync returns.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session session;
    private final GraphUserCallback userCallback;
    private final GraphUserListCallback listCallback;
    private final Bundle parameters = new Bundle();

    private Request(Session session, GraphUserCallback userCallback, GraphUserListCallback listCallback) {
        this.session = session;
        this.userCallback = userCallback;
        this.listCallback = listCallback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback, null);
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        return new Request(session, null, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean authorized = session != null && session.isOpened()
                        && session.getAccessToken().equals(Session.signedInToken);
                // The SDK's Response carries the Graph error when a call fails. Here it is empty,
                // so a refused call shows only as a null user or a null list.
                Response response = new Response();
                if (userCallback != null) {
                    userCallback.onCompleted(authorized ? Session.signedInUser : null, response);
                } else {
                    listCallback.onCompleted(authorized ? new ArrayList<GraphUser>(Session.signedInFriends) : null, response);
                }
            }
        });
    }
}
