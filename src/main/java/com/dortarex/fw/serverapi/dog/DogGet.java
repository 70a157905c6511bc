/*
 * Loads one dog from the server by id, either handing back a freshly parsed Dog or copying its
 * fields onto a Dog the caller already holds. The Dog-based overload reuses the id-based request
 * and only adds the copy step before calling the caller's success callback, so callers holding a
 * reference see updated data in that same object.
 */
package com.dortarex.fw.serverapi.dog;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.parsers.DogParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

public class DogGet extends AbstractServerControllerConnector {
    public DogGet(Context context) {
        super(context);
    }


    public synchronized void get(final Long id,
                                 final TAction<Dog> onSuccess, final TAction<String> onFail) {


        execute(new Runnable() {
            @Override
            public void run() {
                RemoteResponseString response = performHTTPGet("dogs/" + id);
                if (response.isSuccess()) {
                    DogParser dogObj = new DogParser();
                    Dog parsedDog = dogObj.parseToSingle(response.getMessage());
                    onSuccess.execute(parsedDog);
                } else {
                    onFail.execute(response.getMessage());
                }
            }
        });
    }

    /**
     * onSuccess receives the caller's own dog object, not the parsed one; failures go straight to
     * onFail unchanged.
     */
    public synchronized void get(final Dog dog, final TAction<Dog> onSuccess,
                                 final TAction<String> onFail) {

        get(dog.getId(), new TAction<Dog>() {
            @Override
            public void execute(Dog recivedDog) {
                refreshDogData(dog, recivedDog);
                onSuccess.execute(dog);
            }
        }, onFail);
    }

    /**
     * Only these fields are copied; anything else on dog, such as its id and its follower lists,
     * keeps its earlier value.
     */
    private void refreshDogData(Dog dog, Dog recivedDog) {
        dog.setPictureUrl(recivedDog.getPictureUrl());
        dog.setLatLng(recivedDog.getLatLng());
        dog.setMale(recivedDog.isMale());
        dog.setBirthDate(recivedDog.getBirthDate());
        dog.setBreedId(recivedDog.getBreedId());
        dog.setFollowersAmount(recivedDog.getFollowersAmount());
        dog.setFollowingsAmount(recivedDog.getFollowingsAmount());
        dog.setOwners(recivedDog.getOwners());
    }
}
