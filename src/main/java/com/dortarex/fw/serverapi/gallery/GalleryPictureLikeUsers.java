/*
 * Loads the users who liked a gallery picture with a GET to
 * dogs/{dogId}/gallery/{imageId}/likes/users. It parses the body with UserParser and caches the
 * list on the image. The same list then goes to onSuccess, and on failure the raw message goes to
 * onFail.
 */
package com.dortarex.fw.serverapi.gallery;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.User;
import com.dortarex.fw.parsers.UserParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import java.util.List;

public class GalleryPictureLikeUsers extends AbstractServerControllerConnector
{
    public GalleryPictureLikeUsers(Context context)
    {
        super(context);
    }

    public synchronized void getLikeUsers(final Dog dog, final GalleryImage image, final TAction<List<User>> onSuccess,
                                           final TAction<String> onFail)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                // dog and image must both be non-null; their ids form the path.
                RemoteResponseString responseString = performHTTPGet("dogs/" + dog.getId() +
                        "/gallery/" + image.getId() + "/likes/users");

                if (responseString.isSuccess())
                {
                    List<User> likeUsers = new UserParser().parseToList(responseString.getMessage());
                    // Replaces the image's cached like-user list before the callback, so the image
                    // and the callback share the same list.
                    image.setLikeUsers(likeUsers);

                    onSuccess.execute(likeUsers);
                }
                else
                    onFail.execute(responseString.getMessage());
            }
        });
    }
}
