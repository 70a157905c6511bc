// Stand-in for the QuickBlox Android SDK 1.x QBUsers, over a user table in this process: sign-up stores a new
// login (keeping the id the caller gives, as the app's server hands out the chat ids), sign-in checks login and
// password. Results arrive on the main thread after the call returns.
package com.quickblox.users;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.QBCallback;
import com.quickblox.core.QBRequestCanceler;
import com.quickblox.users.model.QBUser;
import com.quickblox.users.result.QBUserResult;

import java.util.HashMap;
import java.util.Map;

public class QBUsers {

    /**
     * Held only in this process: sign-in finds just the logins signed up since it started.
     */
    private static final Map<String, QBUser> users = new HashMap<String, QBUser>();
    private static int nextId = 1;

    public static QBRequestCanceler signUp(QBUser user, QBCallback callback) {
        QBUserResult result = new QBUserResult();
        synchronized (users) {
            if (user.getLogin() == null || user.getPassword() == null || users.containsKey(user.getLogin())) {
                result.getErrors().add("login has already been taken or is missing");
            } else {
                QBUser stored = new QBUser(user.getLogin(), user.getPassword());
                // QuickBlox itself chooses a new user's id; here a given id is kept and a missing
                // one counts from 1.
                stored.setId(user.getId() != null ? user.getId() : nextId++);
                users.put(stored.getLogin(), stored);
                result.setUser(stored);
            }
        }
        return deliver(result, callback);
    }

    public static QBRequestCanceler signIn(QBUser user, QBCallback callback) {
        QBUserResult result = new QBUserResult();
        synchronized (users) {
            QBUser stored = users.get(user.getLogin());
            if (stored == null || !stored.getPassword().equals(user.getPassword())) {
                result.getErrors().add("Unauthorized");
            } else {
                result.setUser(stored);
            }
        }
        return deliver(result, callback);
    }

    private static QBRequestCanceler deliver(final QBUserResult result, final QBCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(result);
            }
        });
        return new QBRequestCanceler();
    }
}
