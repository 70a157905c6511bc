/*
 * Fetches one gallery picture by dog id and picture id. update builds on get to refresh an
 * existing GalleryImage object in place. updateImage copies the fresh server fields into it before
 * onSuccess runs, so screens holding the old object see current like and comment data.
 */
package com.dortarex.fw.serverapi.gallery;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.parsers.GalleryImageParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

public class GalleryPictureGet extends AbstractServerControllerConnector
{
    public GalleryPictureGet(Context context)
    {
        super(context);
    }

    public synchronized void get(final Long dogId, final Long galleryPicId,
                                 final TAction<GalleryImage> onSuccess, final TAction<String> onFail)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                // String.valueOf on a null Long yields the text "null", so null ids still produce
                // a request rather than an exception.
                RemoteResponseString responseString = performHTTPGet("dogs/" + String.valueOf(dogId) +
                        "/gallery/" + String.valueOf(galleryPicId));

                if (responseString.isSuccess())
                    onSuccess.execute(new GalleryImageParser().parseToSingle(responseString.getMessage()));
                else
                    onFail.execute(responseString.getMessage());
            }
        });
    }

    /**
     * A null galleryImage returns at once with neither callback called. Otherwise
     * galleryImage.getDog() must be non-null to supply the dog id.
     */
    public synchronized void update(final GalleryImage galleryImage,
                                    final TAction<GalleryImage> onSuccess, final TAction<String> onFail)
    {
        if (galleryImage != null)
        {
            get(galleryImage.getDog().getId(), galleryImage.getId(), new TAction<GalleryImage>()
            {
                @Override
                public void execute(GalleryImage param)
                {
                    // The refresh happens before onSuccess, so the callback can read either the
                    // updated original or the fresh copy it receives.
                    updateImage(galleryImage, param);
                    onSuccess.execute(param);
                }
            }, onFail);
        }
    }

    /**
     * The id is not copied, so src keeps its identity while every listed field, including comments
     * and like users, is overwritten with the server's values.
     */
    private void updateImage(GalleryImage src, GalleryImage newSrc)
    {
        src.setLikeCount(newSrc.getLikeCount());
        src.setCommentsNumber(newSrc.getCommentsNumber());
        src.setLikedByCurrentUser(newSrc.isLikedByCurrentUser());
        src.setTitle(newSrc.getTitle());
        src.setTimestamp(newSrc.getTimestamp());
        src.setComments(newSrc.getComments());
        src.setLikeUsers(newSrc.getLikeUsers());
        src.setDog(newSrc.getDog());
    }
}
