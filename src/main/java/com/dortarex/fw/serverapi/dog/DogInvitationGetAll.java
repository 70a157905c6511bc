/*
 * Fetches all invitations of a dog with one GET, stores the parsed list on the dog and passes the
 * same list to onSuccess; on failure the server message goes to onFail and the dog is left
 * untouched.
 */
package com.dortarex.fw.serverapi.dog;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.Invitation;
import com.dortarex.fw.parsers.InvitationParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import java.util.List;

public class DogInvitationGetAll extends AbstractServerControllerConnector {
    public DogInvitationGetAll(Context context) {
        super(context);
    }

    public synchronized void getAll(final Dog dog, final TAction<List<Invitation>> onSuccess,
                                    final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                // For a dog with id 7 the path is dogs/7/invitations/, with a trailing slash,
                // unlike the other dog paths built in these classes.
                RemoteResponseString response = performHTTPGet("dogs/" +
                        dog.getId() + "/invitations/");
                if (response.isSuccess()) {
                    InvitationParser parser = new InvitationParser();
                    List<Invitation> array = parser.parseToList(response.getMessage());
                    // Whatever the parser returns, including null, replaces the dog's invitations.
                    dog.setInvitations(array);
                    onSuccess.execute(array);
                } else {
                    onFail.execute(response.getMessage());
                }
            }
        });

    }
}
