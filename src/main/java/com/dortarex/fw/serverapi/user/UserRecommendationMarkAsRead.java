/*
 * Marks one recommendation as read on the server for a user. On success it sets the read flag on
 * the Recommendation passed in and returns that same object to onSuccess. The request carries no
 * parameters.
 */
package com.dortarex.fw.serverapi.user;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Recommendation;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

public class UserRecommendationMarkAsRead extends AbstractServerControllerConnector {
    public UserRecommendationMarkAsRead(Context ctx){
        super(ctx);
    }

    public synchronized void markAsRead(final User user,
                                        final Recommendation recommendation,
                                        final TAction<Recommendation> onSuccess,
                                        final TAction<String> onFail){
        // For user 4 and recommendation 12 the POST goes to "/users/4/recommendations/12". That
        // path lacks the "/comments" suffix the comment classes use.
        execute(new Runnable() {
            @Override
            public void run() {
                //  users/{user_id}/recommendations/{id}
                RemoteResponseString response =
                        performHTTPPost("/users/" + user.getId()+"/recommendations/"+recommendation.getId());

                if(response.isSuccess()){
                    // The flag is set only after a successful response, so a failed request leaves
                    // it unchanged.
                    recommendation.setRead(true);
                    onSuccess.execute(recommendation);
                }else{
                    onFail.execute(response.getMessage());
                }
            }
        });
    }
}
