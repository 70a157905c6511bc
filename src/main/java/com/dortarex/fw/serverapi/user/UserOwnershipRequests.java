/*
 * Fetches the signed-in user's ownership requests from the "me" path and parses them. The list is
 * stored on UserManager's current user when one is set, then passed to onSuccess. Both callbacks
 * are optional, and each is null-checked before use.
 */
package com.dortarex.fw.serverapi.user;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.OwnershipRequest;
import com.dortarex.fw.parsers.OwnershipRequestParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import java.util.List;

public class UserOwnershipRequests extends AbstractServerControllerConnector {

    public UserOwnershipRequests(Context ctx) {
        super(ctx);
    }

    public synchronized void getAll(final TAction<List<OwnershipRequest>> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {

                RemoteResponseString response =
                        performHTTPGet("/users/me/ownership_requests");
                if (response.isSuccess()) {

                    // Parsing happens before the current-user check, so the list is built even
                    // when no user is signed in.
                    List<OwnershipRequest> ownershipRequests = new OwnershipRequestParser().parseToList(response.getMessage());

                    // The list is stored before onSuccess runs, so callbacks that read the current
                    // user see the new list.
                    if ( UserManager.getInstance().getCurrentUser() != null) {
                        UserManager.getInstance().getCurrentUser().setOwnershipRequests(ownershipRequests);
                    }

                    if(onSuccess != null) {
                        onSuccess.execute(ownershipRequests);
                    }

                } else {
                    if(onFail != null) {
                        onFail.execute(response.getMessage());
                    }
                }
            }
        });
    }
}
