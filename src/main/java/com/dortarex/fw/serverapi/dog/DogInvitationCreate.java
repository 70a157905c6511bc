/*
 * Sends an invitation for a dog to a person named by username, first and last name, and tells the
 * caller whether the server reports that person as a new user. The request is a POST to the dog's
 * invitations path, with the three values as text parameters.
 */
package com.dortarex.fw.serverapi.dog;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class DogInvitationCreate extends AbstractServerControllerConnector {
    public DogInvitationCreate(Context context) {
        super(context);
    }

    public synchronized void create(final Dog dog, final String userName,
                                    final String firstName, final String lastName,
                                    final TAction<Boolean> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                RemoteResponseString response = performHTTPPost("dogs/" +
                                dog.getId() + "/invitations",
                        new ParamBuilder().addText("username", userName)
                                .addText("first_name", firstName)
                                .addText("last_name", lastName));
                // A successful response with no body counts as a failure, so onFail may then
                // receive null.
                if (response.isSuccess() && response.getMessage() != null) {
                    boolean isNewUser = false;
                    try {
                        JSONObject jsonObj = new JSONObject(response.getMessage());
                        isNewUser = jsonObj.getBoolean("new_user");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onSuccess.execute(isNewUser);
                } else {
                    onFail.execute(response.getMessage());
                }
            }
        });
    }
}
