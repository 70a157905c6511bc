/*
 * Searches users by text through "search/users" and parses the reply into a list. It removes the
 * signed-in user before passing the list on, in the same way as the dog search. On failure the
 * response message goes to onFail.
 */
package com.dortarex.fw.serverapi.search;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.User;
import com.dortarex.fw.parsers.UserParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.List;

public class SearchUsers extends AbstractServerControllerConnector {

    public SearchUsers(Context context) {
        super(context);
    }

    public synchronized void search(final String text, final TAction<List<User>> onSuccess, final TAction<String> onFail) {

        execute(new Runnable() {
            @Override
            public void run() {

                RemoteResponseString remoteResponseString = performHTTPGet("search/users", new ParamBuilder().addText("text", text));

                if (remoteResponseString.isSuccess()) {
                    List<User> result = new UserParser().parseToList(remoteResponseString.getMessage());
                    // The filter depends on User equality between the parsed entries and
                    // UserManager's current user. Only the first matching entry is removed.
                    if (result.indexOf(UserManager.getInstance().getCurrentUser()) != -1)
                        result.remove(UserManager.getInstance().getCurrentUser());
                    onSuccess.execute(result);
                } else {
                    onFail.execute(remoteResponseString.getMessage());
                }
            }
        });
    }
}
