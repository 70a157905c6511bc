/*
 * Signs a user up and then signs the same user in. performTask starts the sign-up request with
 * signUpCallback. If sign-up succeeds, that callback starts a sign-in with signInCallback, whose
 * result ends the task; if sign-up fails, its result ends the task and no sign-in is made. Each
 * request's canceler goes to setCanceler, so the task moves from the sign-up canceler to the
 * sign-in one.
 */
package com.quickblox.users.task;

import com.quickblox.core.QBCallback;
import com.quickblox.core.QBCallbackImpl;
import com.quickblox.core.QBRequestCanceler;
import com.quickblox.core.result.Result;
import com.quickblox.core.task.QueriesTask;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.quickblox.users.result.QBUserResult;

public class TaskSignUpSignIn extends QueriesTask {

    private QBUser user;

    public TaskSignUpSignIn(QBCallback callback, QBUser user) {
        super(callback, null);
        this.user = user;
    }

    @Override
    protected Class<? extends Result> getErrorResultClass() {
        return QBUserResult.class;
    }

    @Override
    public QBRequestCanceler performTask() {
        setCanceler(QBUsers.signUp(user, signUpCallback));
        return canceler;
    }

    QBCallback signUpCallback = new QBCallbackImpl() {
        @Override
        public void onComplete(Result result) {
            if (result.isSuccess()) {
                setCanceler(QBUsers.signIn(user, signInCallback));
            } else {
                completeTask(result);
            }

        }
    };

    QBCallback signInCallback = new QBCallbackImpl() {
        @Override
        public void onComplete(Result result) {
            completeTask(result);
        }
    };
}
