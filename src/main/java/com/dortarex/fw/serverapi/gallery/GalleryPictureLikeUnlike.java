/*
 * Toggles the current user's like on a gallery picture by posting to
 * dogs/{dogId}/gallery/{imageId}/likes; the same request serves both like and unlike. The image's
 * flag is read at call time to choose which analytics event to send on success. The image itself
 * is not modified here.
 */
package com.dortarex.fw.serverapi.gallery;

import android.content.Context;

import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

public class GalleryPictureLikeUnlike extends AbstractServerControllerConnector
{
    public GalleryPictureLikeUnlike(Context context)
    {
        super(context);
    }

    public synchronized void likeUnlike(final Dog dog, final GalleryImage image, final Action onSuccess, final TAction<String> onFail)
    {
        // A null image gives false here, but the null check inside the runnable stops any request
        // in that case.
        final boolean wasLiked = image != null && image.isLikedByCurrentUser();
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                // With a null dog or image the method sends nothing and calls neither onSuccess
                // nor onFail.
                if (dog != null && image != null)
                {
                    RemoteResponseString responseString = performHTTPPost("dogs/" + dog.getId() +
                            "/gallery/" + image.getId() + "/likes");

                    if (responseString.isSuccess())
                    {
                        // The flag as it was when the call was made (callers may flip it right
                        // after), so false here means this call liked the image. The flag is not
                        // updated here.
                        if (!wasLiked)
                            FlurryManager.sendActionEvent("Like");
                        else
                            FlurryManager.sendActionEvent("Unlike");

                        // onSuccess runs after the analytics event is sent and receives no
                        // arguments.
                        onSuccess.execute();
                    }
                    else
                        onFail.execute(responseString.getMessage());
                }
            }
        });
    }
}
