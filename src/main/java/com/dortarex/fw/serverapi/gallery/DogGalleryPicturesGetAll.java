/*
 * Loads every gallery image of one dog with a GET to dogs/{id}/gallery/ and parses the body with
 * GalleryImageParser. The parsed list is stored on the dog and then passed to onSuccess. On
 * failure the raw response message goes to onFail.
 */
package com.dortarex.fw.serverapi.gallery;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.parsers.GalleryImageParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import java.util.List;

public class DogGalleryPicturesGetAll extends AbstractServerControllerConnector
{
    public DogGalleryPicturesGetAll(Context context)
    {
        super(context);
    }

    /**
     * dog, onSuccess and onFail must be non-null, since each is dereferenced inside the runnable.
     */
    public synchronized void get(final Dog dog, final TAction<List<GalleryImage>> onSuccess, final TAction<String> onFail)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                RemoteResponseString responseString = performHTTPGet("dogs/" + dog.getId() +
                        "/gallery/");

                if (responseString.isSuccess())
                {
                    List<GalleryImage> images = new GalleryImageParser().parseToList(responseString.getMessage());

                    // The dog's list is replaced before the callback runs, so a callback that
                    // reads dog.getImages() already sees the new page.
                    dog.setImages(images);
                    onSuccess.execute(images);
                }
                else
                    onFail.execute(responseString.getMessage());
            }
        });
    }
}
