/*
 * Posts a comment text on a recommendation for the signed-in user and hands the parsed comment to
 * onSuccess. createNew wraps the whole request in a Runnable passed to the inherited execute, so
 * the user and recommendation checks happen when that Runnable runs, not when createNew is called.
 * The branches choose between onFail, for a missing user, a missing recommendation or an
 * unsuccessful response, and onSuccess with the new comment.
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
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

public class RecommendationCommentsCreate extends AbstractServerControllerConnector {
  public RecommendationCommentsCreate(Context ctx) {
    super(ctx);
  }

  public synchronized void createNew(
      final Recommendation recommendation,
      final String text,
      final TAction<RecommendationComment> onSuccess,
      final TAction<String> onFail) {
    execute(
        new Runnable() {
          @Override
          public void run() {
            // The user is checked before the recommendation, so when both are missing only "No
            // user" is reported.
            if (UserManager.getInstance().getCurrentUser() == null) {
              onFail.execute("No user");
            } else if (recommendation == null) {
              onFail.execute("No recommendation");
            } else {
              // For user 7 and recommendation 12 the path is
              // "users/7/recommendations/12/comments", and the comment goes in the "text" field.
              RemoteResponseString response =
                  performHTTPPost(
                      "users/"
                          + UserManager.getInstance().getCurrentUser().getId()
                          + "/recommendations/"
                          + recommendation.getId()
                          + "/comments",
                      new ParamBuilder().addText("text", text));
              if (response.isSuccess()) {
                // The body is parsed as one comment, and that object is what onSuccess receives.
                RecommendationComment recommendationComment =
                    new RecommendationCommentParser().parseToSingle(response.getMessage());
                onSuccess.execute(recommendationComment);
              } else {
                onFail.execute(response.getMessage());
              }
            }
          }
        });
  }
}
