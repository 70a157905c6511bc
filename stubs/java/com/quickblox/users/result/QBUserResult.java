// Stand-in for the QuickBlox Android SDK 1.x QBUserResult: the result of a sign-up or sign-in, with the user.
package com.quickblox.users.result;

import com.quickblox.core.result.Result;
import com.quickblox.users.model.QBUser;

public class QBUserResult extends Result {

    private QBUser user;

    public QBUser getUser() {
        return user;
    }

    public void setUser(QBUser user) {
        this.user = user;
    }
}
