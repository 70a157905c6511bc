/*
 * Gives two comment operations on a gallery image. getGalleryPictureComments loads an image's
 * comments, replaces the image's cached list and passes the same list to onSuccess. delete removes
 * one comment by id on the server. Each reports failure by passing the raw response message to
 * onFail.
 */
package com.dortarex.fw.serverapi.gallery;

import android.content.Context;

import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Comment;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.parsers.CommentParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import java.util.List;

public class GalleryPictureComments extends AbstractServerControllerConnector
{
    public GalleryPictureComments(Context context)
    {
        super(context);
    }

    public synchronized void getGalleryPictureComments(final Dog dog, final GalleryImage image, final TAction<List<Comment>> onSuccess,
                                                       final TAction<String> onFail)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                // A null dog puts 0 in the dog segment, for example dogs/0/gallery/12/comments,
                // whereas image must be non-null.
                RemoteResponseString responseString = performHTTPGet("dogs/" + (dog == null ? 0L : dog.getId().longValue()) +
                        "/gallery/" + image.getId() + "/comments");

                if (responseString.isSuccess())
                {
                    List<Comment> comments = new CommentParser().parseToList(responseString.getMessage());
                    // The cached list is replaced wholesale, dropping any comments appended
                    // locally since the last load.
                    image.setComments(comments);

                    onSuccess.execute(comments);
                }
                else
                    onFail.execute(responseString.getMessage());
            }
        });
    }

    /**
     * Uses the top-level /comments/{id} path with a leading slash. No image's cached comment list
     * or count is changed here, and onSuccess receives no arguments.
     */
    public synchronized void delete(final Comment comment, final Action onSuccess, final TAction<String> onFail)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                RemoteResponseString responseString = performHTTPDelete("/comments/" + comment.getId());

                if (responseString.isSuccess())
                    onSuccess.execute();
                else
                    onFail.execute(responseString.getMessage());
            }
        });
    }
}
