/*
 * Fetches every comment on one recommendation for the signed-in user and passes them to onSuccess
 * as a list. The Runnable handed to execute checks for a current user and then for a
 * recommendation, reporting "No user" or "No recommendation" through onFail, before it sends a
 * GET. The GET uses the same path that RecommendationCommentsCreate posts to.
 */
package com.dortarex.fw.serverapi.user;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Recommendation;
import com.dortarex.fw.models.RecommendationComment;
import com.dortarex.fw.parsers.RecommendationCommentParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import java.util.List;

public class RecommendationCommentsGetAll  extends AbstractServerControllerConnector {
    public RecommendationCommentsGetAll(Context ctx) {
        super(ctx);
    }

    public synchronized void getAll(final Recommendation recommendation,
                                    final TAction<List<RecommendationComment>> onSuccess,
                                    final TAction<java.lang.String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                if (UserManager.getInstance().getCurrentUser() == null) {
                    onFail.execute("No user");
                } else if (recommendation == null) {
                    onFail.execute("No recommendation");
                } else {
                    RemoteResponseString response =
                            performHTTPGet("users/" + UserManager.getInstance().getCurrentUser().getId() + "/recommendations/" + recommendation.getId() + "/comments");
                    if (response.isSuccess()) {
                        // The body is parsed as a list rather than as a single comment, and
                        // onSuccess gets the list as the parser returns it.
                        List<RecommendationComment> recommendationComment = new RecommendationCommentParser().parseToList(response.getMessage());
                        onSuccess.execute(recommendationComment);
                    } else {
                        onFail.execute(response.getMessage());
                    }
                }
            }
        });
    }
}
