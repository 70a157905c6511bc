/*
 * Deletes one picture from a dog's gallery with a DELETE to dogs/{dogId}/gallery/{imageId}. On
 * success it removes the image from the dog's cached list and passes the parsed response body to
 * onSuccess as the deleted image. On failure the raw message goes to onFail.
 */
package com.dortarex.fw.serverapi.gallery;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.parsers.GalleryImageParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

public class GalleryPictureDelete extends AbstractServerControllerConnector
{
    public GalleryPictureDelete(Context context)
    {
        super(context);
    }

    public synchronized void delete(final Dog dog, final GalleryImage image,final TAction<GalleryImage> onSuccess,
                                            final TAction<String> onFail)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                RemoteResponseString responseString = performHTTPDelete("dogs/" + dog.getId() +
                        "/gallery/" + image.getId());

                if (responseString.isSuccess())
                {
                    // dog.getImages() must be non-null here. List.remove(Object) matches by
                    // equals, so a different instance is removed only if GalleryImage's equals
                    // treats it as the same image.
                    dog.getImages().remove(image);
                    GalleryImage deletedImage = new GalleryImageParser().parseToSingle(responseString.getMessage());

                    onSuccess.execute(deletedImage);
                }
                else
                    onFail.execute(responseString.getMessage());
            }
        });
    }
}
