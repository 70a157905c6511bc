/*
 * Creates or updates a dog profile on the server and makes the dog the server returns the current
 * dog in UserManager. create, edit and updatePhotoOnly each unpack a Dog into plain fields and
 * pass them to createOrEdit. Those callers differ only in whether they pass an id: a null id posts
 * to the collection path, and an id posts to that dog's path. Inside the Runnable given to
 * execute, the optional picture upload has to finish before the form is built, because the URL it
 * returns goes into the request.
 */
package com.dortarex.fw.serverapi.dog;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.AWSManager;
import com.dortarex.fw.managers.AmazonException;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.parsers.DogParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.Date;

public class DogCreateOrEdit extends AbstractServerControllerConnector {

    public DogCreateOrEdit(Context appContext) {
        super(appContext);
    }

    /**
     * Passes a null id so the post goes to "dogs". Breed and city ids become null when those
     * objects are absent, and the form leaves those null ids out.
     */
    public synchronized void create(Dog dog, String picFilePath, TAction<Dog> onSuccess, TAction<String> onFail) {
        createOrEdit(null,
                dog.getName(),
                dog.getBreed() == null ? null : dog.getBreed().getId(),
                dog.getCity() == null ? null : dog.getCity().getId(),
                dog.getBirthDate(),
                dog.isMale(),
                picFilePath,
                onSuccess,
                onFail);
    }

    /**
     * Works like create but passes the dog's id, so the post goes to "dogs/{id}". The breed is
     * read without a null check here, so a dog being edited needs a breed.
     */
    public synchronized void edit(Dog dog, String picFilePath, TAction<Dog> onSuccess, TAction<String> onFail) {
        createOrEdit(dog.getId(),
                dog.getName(),
                dog.getBreed().getId(),
                dog.getCity() == null ? null : dog.getCity().getId(),
                dog.getBirthDate(),
                dog.isMale(),
                picFilePath,
                onSuccess,
                onFail);
    }

    // Uploads the picture (if any) first, then posts to "dogs" (create) or "dogs/{id}" (edit)
    private synchronized void createOrEdit(final Long id, final String name, final Long breedId, final Long cityId, final Date birthDate, final boolean isMale, final String picUrl, final TAction<Dog> onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Starts empty so that the picture_url check below skips the field when no picture
                // is given.
                String amazonUrl = "";
                ParamBuilder pb = new ParamBuilder();
                if (picUrl != null) {
                    try {
                        // picUrl is a local file path here. The upload returns the remote URL,
                        // which is then sent as both image_path and picture_url.
                        amazonUrl = new AWSManager().uploadPic(picUrl, AWSManager.PicType.TYPE_GALLERY_IMAGE);
                    } catch (AmazonException e) {
                        // A failed upload ends the call with an empty message, and no post is
                        // made.
                        onFail.execute("");
                        return;
                    }
                    pb.addText("image_path", amazonUrl);
                }

                // name is added without a null check, unlike breed, birth date and city.
                pb.addText("name", name);

                if (breedId != null) {
                    pb.addLong("breed_id", breedId);
                }
                if (birthDate != null) {
                    pb.addDate("birth_date", birthDate);
                }


                if (amazonUrl != null && !amazonUrl.isEmpty()) {
                    pb.addText("picture_url", amazonUrl);
                }
                pb.addBoolean("is_male", isMale);
                if (cityId != null) {
                    pb.addLong("city_id", cityId);
                }

                RemoteResponseString r = performHTTPPost((id == null) ? "dogs" : "dogs/" + String.valueOf(id), pb);
                if (r.isSuccess()) {
                    Dog d = new DogParser().parseToSingle(r.getMessage());
                    // The parsed server reply replaces the current dog, so every successful create
                    // or edit also switches the current dog to the one just saved.
                    UserManager.getInstance().setCurrentDog(d);
                    onSuccess.execute(d);
                } else {
                    onFail.execute(r.getMessage());
                }
            }
        });
    }

    /**
     * Re-posts the current dog's stored fields with only the new picture path added. With no
     * current dog it fails at once with "no dog in model" and never reaches execute.
     */
    public synchronized void updatePhotoOnly(final String picUrl, final TAction<Dog> onSuccess, final TAction<String> onFail){
        if(UserManager.getInstance().getCurrentDog() == null){
            onFail.execute("no dog in model");
        } else {
            Dog dog = UserManager.getInstance().getCurrentDog();
            createOrEdit(dog.getId(),
                    dog.getName(),
                    dog.getBreed() == null ? null : dog.getBreed().getId(),

                    dog.getCity() == null ? null : dog.getCity().getId(),
                    dog.getBirthDate(),
                    dog.isMale(),
                    picUrl,
                    onSuccess,
                    onFail);
        }
    }
}
