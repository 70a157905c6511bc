/*
 * Creates or edits a dog's gallery picture. When a local picture is given it first uploads it
 * through AWSManager, then posts the resulting path, title and optional dog walk id to the gallery
 * endpoint. The four public entry points differ only in which of image and dogWalk they pass as
 * null to createOrEdit. A null image makes the request a create, and a non-null one targets that
 * image.
 */
package com.dortarex.fw.serverapi.gallery;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.AWSManager;
import com.dortarex.fw.managers.AmazonException;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.parsers.GalleryImageParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.ArrayList;

public class GalleryPictureUploadOrEdit extends AbstractServerControllerConnector
{
    public GalleryPictureUploadOrEdit(Context context)
    {
        super(context);
    }

    /**
     * Despite its name, dogId is a Dog object; a null image selects the create path
     * dogs/{id}/gallery.
     */
    public synchronized void create(final Dog dogId, final String picUrl, final String title, final TAction<GalleryImage> onSuccess,
                                    final TAction<String> onFail)
    {
        createOrEdit(dogId, null, null, picUrl, title, onSuccess, onFail);
    }

    public synchronized void edit(final Dog dogId, final GalleryImage galleryPicId, final String picUrl, final String title, final TAction<GalleryImage> onSuccess,
                                  final TAction<String> onFail)
    {
        // A non-null image turns the path into dogs/{id}/gallery/{imageId} and still uses POST.
        createOrEdit(dogId, galleryPicId, null, picUrl, title, onSuccess, onFail);
    }


    public synchronized void createWithDogWalk(final Dog dogId, final DogWalk dogWalkId, final String picUrl, final String title, final TAction<GalleryImage> onSuccess,
                                               final TAction<String> onFail)
    {
        createOrEdit(dogId, null, dogWalkId, picUrl, title, onSuccess, onFail);
    }

    public synchronized void editWithDogWalk(final Dog dog, final GalleryImage galleryPicId, final DogWalk dogWalkId, final String picUrl, final String title, final TAction<GalleryImage> onSuccess,
                                             final TAction<String> onFail)
    {
        createOrEdit(dog, galleryPicId, dogWalkId, picUrl, title, onSuccess, onFail);
    }

    /**
     * Example: editWithDogWalk with dog 5, image 9, walk 3, a null picUrl and the title "Park"
     * skips the upload. It posts title=Park and dog_walk_id=3 to dogs/5/gallery/9.
     */
    private synchronized void createOrEdit(final Dog dog, final GalleryImage image, final DogWalk dogWalk,
                                           final String picUrl, final String title, final TAction<GalleryImage> onSuccess,
                                           final TAction<String> onFail)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                // The empty default is never sent, because image_path is added only when picUrl is
                // non-null and the upload succeeded.
                String amazonUrl = "";
                if (picUrl != null)
                {
                    try
                    {
                        // If the upload fails, onFail gets an empty message and the method returns
                        // before any server request is made.
                        amazonUrl = new AWSManager().uploadPic(picUrl, AWSManager.PicType.TYPE_GALLERY_IMAGE);
                    } catch (AmazonException e)
                    {
                        onFail.execute("");
                        return;
                    }
                }
                ParamBuilder pb = new ParamBuilder();
                // image_path, title and dog_walk_id are each omitted when their source is null, so
                // an edit can send just the changed fields.
                if (picUrl != null)
                    pb.addText("image_path", amazonUrl);
                if (title != null)
                    pb.addText("title", title);
                if (dogWalk != null)
                    pb.addLong("dog_walk_id", dogWalk.getId());

                RemoteResponseString responseString = performHTTPPost("dogs/" + dog.getId() +
                        "/gallery" + (image == null ? "" : "/" + image.getId()), pb);

                // Status 201 counts as success even if isSuccess does not report it.
                if (responseString.isSuccess() || responseString.getStatus() == 201)
                {
                    if (dogWalk != null)
                    {
                        // The body is parsed twice, so the dog walk's list and onSuccess receive
                        // separate GalleryImage objects with the same data.
                        insertToDogWalk(dogWalk, picUrl, new GalleryImageParser().parseToSingle(responseString.getMessage()));
                    }

                    onSuccess.execute(new GalleryImageParser().parseToSingle(responseString.getMessage()));
                }
                else
                    onFail.execute(responseString.getMessage());
            }
        });
    }


    /**
     * Creates the walk's image list if it is null, then appends the new image at the end; picUrl
     * is not read here.
     */
    private void insertToDogWalk(DogWalk dogWalk, final String picUrl, GalleryImage galleryImage)
    {
        if (dogWalk.getImages() == null)
            dogWalk.setImages(new ArrayList<GalleryImage>());

        dogWalk.getImages().add(galleryImage);
    }
}
