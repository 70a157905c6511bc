/*
 * Creates a gallery post for a park or edits an existing one, optionally uploading a picture
 * first. create and edit both lead into createOrEdit, and the only difference is whether a post id
 * is appended to the path. Inside the Runnable, the upload must finish before the server request
 * because its returned address becomes the image_path field. A failed upload ends the run without
 * contacting the server, and a successful reply is parsed into a GalleryImage for onSuccess.
 */
package com.dortarex.fw.serverapi.park;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.AWSManager;
import com.dortarex.fw.managers.AmazonException;
import com.dortarex.fw.models.GalleryImage;
import com.dortarex.fw.models.Park;
import com.dortarex.fw.parsers.GalleryImageParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

public class ParkPostUploadOrEdit extends AbstractServerControllerConnector {

    public ParkPostUploadOrEdit(Context context) {
        super(context);
    }

    public synchronized void create(final Park park, final String picUrl, final String title, final TAction<GalleryImage> onSuccess, final TAction<String> onFail) {
        createOrEdit(null, park, picUrl, title, onSuccess, onFail);
    }

    public synchronized void edit(final Park park, final GalleryImage galleryPicId, final String picUrl, final String title, final TAction<GalleryImage> onSuccess, final TAction<String> onFail) {
        createOrEdit(galleryPicId, park, picUrl, title, onSuccess, onFail);
    }

    private synchronized void createOrEdit(final GalleryImage post, final Park park, final String picUrl, final String title, final TAction<GalleryImage> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Read only when picUrl is non-null, and by then the upload result has replaced
                // it.
                String amazonUrl = "";
                if (picUrl != null) {
                    try {
                        amazonUrl = new AWSManager().uploadPic(picUrl, AWSManager.PicType.TYPE_GALLERY_IMAGE);
                    } catch (AmazonException e) {
                        // A failed upload reports an empty message instead of the exception text,
                        // and the return skips the server call.
                        onFail.execute("");
                        return;
                    }
                }
                ParamBuilder pb = new ParamBuilder();

                // Each field is sent only when given, so an edit with a null picUrl leaves
                // image_path out of the request.
                if (picUrl != null) pb.addText("image_path", amazonUrl);
                if (title != null) pb.addText("title", title);

                // For park 5, a create posts to "parks/5/posts" and an edit of post 9 posts to
                // "parks/5/posts/9".
                RemoteResponseString remoteResponseString = performHTTPPost("parks/" + park.getId() + "/posts" + (post == null ? "" : ("/" + post.getId())), pb);

                // Status 201 counts as success even when isSuccess reports false.
                if (remoteResponseString.isSuccess() || remoteResponseString.getStatus() == 201) {
                    onSuccess.execute(new GalleryImageParser().parseToSingle(remoteResponseString.getMessage()));
                } else {
                    onFail.execute(remoteResponseString.getMessage());
                }
            }
        });
    }
}
