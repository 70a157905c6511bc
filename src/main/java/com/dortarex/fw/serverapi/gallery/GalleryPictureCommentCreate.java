/*
 * Posts a new comment's text to dogs/{dogId}/gallery/{imageId}/comments. It parses the single
 * comment the server returns and appends it to the image's own comment list before handing it to
 * onSuccess. On failure the raw message goes to onFail and the image is unchanged.
 */
package com.dortarex.fw.serverapi.gallery;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Comment;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.parsers.CommentParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.ArrayList;

public class GalleryPictureCommentCreate extends AbstractServerControllerConnector
{
    public GalleryPictureCommentCreate(Context context)
    {
        super(context);
    }

    public synchronized void create(final Dog dog, final GalleryImage image, final String text, final TAction<Comment> onSuccess,
                                    final TAction<String> onFail)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                RemoteResponseString responseString = performHTTPPost("dogs/" + dog.getId() +
                                "/gallery/" + image.getId() + "/comments",
                        new ParamBuilder().addText("text", text));

                if (responseString.isSuccess())
                {
                    Comment newComment = new CommentParser().parseToSingle(responseString.getMessage());

                    // The image's comments may never have been loaded; creating an empty list here
                    // keeps the add below from dereferencing null.
                    if (image.getComments() == null)
                        image.setComments(new ArrayList<Comment>());

                    // The new comment goes at the end of the image's list object, so any holder of
                    // that list sees it before onSuccess runs.
                    image.getComments().add(newComment);
                    onSuccess.execute(newComment);
                }
                else
                    onFail.execute(responseString.getMessage());
            }
        });
    }
}
