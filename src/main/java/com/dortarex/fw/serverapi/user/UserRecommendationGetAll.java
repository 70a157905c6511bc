/*
 * Fetches the recommendations for a given user id and passes the parsed list to onSuccess, or the
 * response message to onFail. No user or id check comes before the GET. Nothing is stored, so the
 * list goes only to the callback.
 */
package com.dortarex.fw.serverapi.user;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Recommendation;
import com.dortarex.fw.parsers.RecommendationParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import java.util.List;

public class UserRecommendationGetAll extends AbstractServerControllerConnector {
    public UserRecommendationGetAll(Context ctx){
        super(ctx);
    }

    public synchronized void getAll(final Long userId,
                                    final TAction<List<Recommendation>> onSuccess,
                                    final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {

                // For user 9 the GET goes to "/users/9/recommendations".
                RemoteResponseString response =
                        performHTTPGet("/users/" + String.valueOf(userId) + "/recommendations");
                if (response.isSuccess()) {
                    onSuccess.execute(new RecommendationParser().parseToList(response.getMessage()));
                } else {
                    onFail.execute(response.getMessage());
                }
            }
        });
    }
}
