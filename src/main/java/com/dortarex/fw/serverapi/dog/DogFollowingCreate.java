/*
 * Toggles whether one dog follows another with a single post of the other dog's id to the first
 * dog's followings path. After the server accepts, the local list decides which way the toggle
 * went. If otherDog is already among dog's followings it is removed and an "Unfollow" analytics
 * event is sent; otherwise it is added and a "Follow" event is sent. The following count is then
 * set from the list size.
 */
package com.dortarex.fw.serverapi.dog;

import android.content.Context;

import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

public class DogFollowingCreate extends AbstractServerControllerConnector {

    public DogFollowingCreate(Context appContext) {
        super(appContext);
    }

    // Toggles following: the same request follows or unfollows otherDog
    public synchronized void followDog(final Dog dog, final Dog otherDog,
                                       final Action onSuccess, final TAction<String> onFail) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Both dogs must be non-null because their ids build the request; the later check
                // mainly covers a null followings list.
                RemoteResponseString r = performHTTPPost("dogs/" + dog.getId()
                         + "/followings/",
                        new ParamBuilder()
                                .addLong("dog_id", otherDog.getId()));

                if (r.isSuccess()) {
                    if(dog != null
                            && otherDog != null
                            && dog.getFollowings() != null) {
                        // Membership is found through the Dog model's equals, so the local toggle
                        // matches the server only if the cached list matched the server before the
                        // call.
                        if (dog.getFollowings().indexOf(otherDog) != -1) {
                            FlurryManager.sendActionEvent("Unfollow");
                            dog.getFollowings().remove(otherDog);
                        } else {
                            FlurryManager.sendActionEvent("Follow");
                            dog.getFollowings().add(otherDog);
                        }
                        // Example: a list of 3 that gains otherDog sets the amount to 4. When the
                        // followings list is null, neither the list nor the amount changes, but
                        // success is still reported.
                        dog.setFollowingsAmount(dog.getFollowings().size());
                    }
                    onSuccess.execute();
                } else {
                    onFail.execute(r.getMessage());
                }
            }
        });
    }
}
