/*
 * Fetches either the followers or the followings of a dog from the server, stores the parsed list
 * and its size on the given Dog, then reports to the caller. The two public methods differ only in
 * the flag they pass to the shared private method. That method builds the path, issues a GET
 * through the inherited connector and picks which pair of Dog fields to update. The Dog passed in
 * is changed in place before onSuccess runs.
 */
package com.dortarex.fw.serverapi.dog;

import android.content.Context;

import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.parsers.DogParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;

import java.util.ArrayList;
import java.util.List;

public class DogFollowingFollowersGet extends AbstractServerControllerConnector {

    public DogFollowingFollowersGet(Context context) {
        super(context);
    }

    public synchronized void getFollowers(final Dog dog,
                                          final TAction<List<Dog>> onSuccess, final TAction<String> onFail) {
        getFollowingFollowers(true, dog, onSuccess, onFail);
    }

    public synchronized void getFollowings(final Dog dog,
                                           final TAction<List<Dog>> onSuccess, final TAction<String> onFail) {
        getFollowingFollowers(false, dog, onSuccess, onFail);
    }

    private synchronized void getFollowingFollowers(final boolean isFollowers, final Dog dog,
                                                    final TAction<List<Dog>> onSuccess,
                                                    final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The flag picks the path suffix: for a dog with id 7, true gives dogs/7/followers
                // and false gives dogs/7/followings.
                RemoteResponseString response = performHTTPGet("dogs/" +
                        dog.getId() + (isFollowers ? "/followers" : "/followings"));
                if (response.isSuccess()) {
                    DogParser parser = new DogParser();
                    List<Dog> array = parser.parseToList(response.getMessage());
                    if (isFollowers) {
                        // When the parser yields null the dog still gets a zero count and an empty
                        // list, but onSuccess below receives that null as returned.
                        if (array != null) {
                            dog.setFollowersAmount(array.size());
                            dog.setFollowers(array);
                        } else {
                            dog.setFollowersAmount(0);
                            dog.setFollowers(new ArrayList<Dog>());
                        }
                    } else {
                        if (array != null) {
                            dog.setFollowingsAmount(array.size());
                            dog.setFollowings(array);
                        } else {
                            dog.setFollowingsAmount(0);
                            dog.setFollowings(new ArrayList<Dog>());
                        }
                    }
                    onSuccess.execute(array);
                } else {
                    onFail.execute(response.getMessage());
                }
            }
        });
    }
}
