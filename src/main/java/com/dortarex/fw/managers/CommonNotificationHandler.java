/*
 * Opens the post comments screen for a park event named by a notification. It fetches the event,
 * then its picture comments, then the users who liked it, each request starting only after the
 * previous one succeeds and each callback re-posted to the given Handler before the next step, and
 * only then starts the activity. context must be an Activity.
 */
package com.dortarex.fw.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.common.utils.RLog;
import com.dortarex.common.utils.standartcallbacks.StandartErrorAction;
import com.dortarex.fw.models.Comment;
import com.dortarex.fw.models.Notification;
import com.dortarex.fw.models.ParkEvent;
import com.dortarex.fw.models.User;
import com.dortarex.fw.serverapi.gallery.GalleryPictureComments;
import com.dortarex.fw.serverapi.gallery.GalleryPictureLikeUsers;
import com.dortarex.fw.serverapi.park.ParkEventsGet;
import com.dortarex.ui.dialog.inflatable.ActivityPostComments;

import java.util.List;

public class CommonNotificationHandler {
    /**
     * Uses the notification's object id as the park event id.
     */
    public static void startPostScreen(final Handler handler, final Context context, Notification n, final boolean withEvent) {
        startPostScreen(handler, context, n.getNotificationObjectId(), withEvent);
    }

    public static void startPostScreen(final Handler handler, final Context context, Long notificationObjectId, final boolean withEvent) {
        // A failure of this first request is only logged under Notification Error, and no screen
        // opens.
        ParkEventsGet asyncApiCall = new ParkEventsGet(context);
        TAction<String> errorHandler = new TAction<String>() {
            @Override
            public void execute(String s) {
                RLog.d("Notification Error", s + "");
            }
        };
        // A null id becomes the string null through String.valueOf.
        asyncApiCall.getSingle(String.valueOf(notificationObjectId), new TAction<ParkEvent>() {
            @Override
            public void execute(final ParkEvent evt) {
                // Each result is re-posted to the handler so the next request and the final
                // activity start run on that handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        GalleryPictureComments asyncgetGalleryPictureComments =new GalleryPictureComments(context);

                        // Comments and likes are requested for the event's dog and the event
                        // itself; a failure at either step goes to StandartErrorAction and stops
                        // the chain.
                        asyncgetGalleryPictureComments.getGalleryPictureComments(evt.getDog(), evt, new TAction<java.util.List<Comment>>() {
                                    @Override
                                    public void execute(final java.util.List<Comment> comments) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                GalleryPictureLikeUsers asyncgetLikeUsers = new GalleryPictureLikeUsers(context);
                                                asyncgetLikeUsers.getLikeUsers(evt.getDog(), evt, new TAction<List<User>>() {
                                                    @Override
                                                    public void execute(final List<User> users) {
                                                        handler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // withEvent picks between the two
                                                                // ActivityPostComments entry points, both handed the
                                                                // same event.
                                                                if (withEvent) {
                                                                    ActivityPostComments.startWithEvent((Activity) context, evt);
                                                                } else {
                                                                    ActivityPostComments.start((Activity) context, evt);
                                                                }
                                                            }
                                                        });
                                                    }
                                                },new StandartErrorAction());

                                            }
                                        });

                                    }
                                }
                                , new StandartErrorAction());
                    }
                });
            }
        }, errorHandler);

    }
}
