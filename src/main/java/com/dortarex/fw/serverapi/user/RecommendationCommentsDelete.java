/*
 * Deletes one comment from a recommendation on behalf of the signed-in user, with the request
 * built inside a Runnable given to the inherited execute. The user is checked before the
 * recommendation, and a missing one ends in onFail with a fixed message. A successful response
 * calls the no-argument onSuccess, and the response body is not read.
 */
package com.dortarex.fw.serverapi.user;

import android.content.Context;

import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Recommendation;
import com.dortarex.fw.models.RecommendationComment;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

public class RecommendationCommentsDelete extends AbstractServerControllerConnector {
  public RecommendationCommentsDelete(Context ctx) {
    super(ctx);
  }

  public synchronized void delete(
      final Recommendation recommendation,
      final RecommendationComment recommendationComment,
      final Action onSuccess,
      final TAction<String> onFail) {
    execute(
        new Runnable() {
          @Override
          public void run() {
            if (UserManager.getInstance().getCurrentUser() == null) {
              onFail.execute("No user");
            } else if (recommendation == null) {
              onFail.execute("No recommendation");
            } else {
              // For user 7, recommendation 12 and comment 40, this sends a DELETE to
              // "users/7/recommendations/12/comments/40".
              RemoteResponseString response =
                  performHTTPDelete(
                      "users/"
                          + UserManager.getInstance().getCurrentUser().getId()
                          + "/recommendations/"
                          + recommendation.getId()
                          + "/comments/"
                          + recommendationComment.getId());
              if (response.isSuccess()) {
                onSuccess.execute();
              } else {
                // On failure the response message is passed to onFail unchanged as the error text.
                onFail.execute(response.getMessage());
              }
            }
          }
        });
  }
}
