/*
 * Handles ownership requests for a dog: listing a dog's pending requests, sending one for the
 * current user, accepting or declining one, and cancelling one. Each method issues one request
 * through the inherited connector and, on success, updates local state before calling onSuccess.
 * That state is either the Dog passed in or the current user and current dog held by the
 * UserManager singleton. Accept, decline and cancel all post a status code to the same per-request
 * path, differing only in the code sent. setStatus expects a current dog in UserManager, and
 * cancel expects a current user.
 */
package com.dortarex.fw.serverapi.dog;

import android.content.Context;

import com.dortarex.common.interfaces.Action;
import com.dortarex.common.interfaces.TAction;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.OwnershipRequest;
import com.dortarex.fw.parsers.OwnershipRequestParser;
import com.dortarex.fw.serverapi.abs.AbstractServerControllerConnector;
import com.dortarex.fw.serverapi.abs.RemoteResponseString;
import com.dortarex.fw.serverapi.abs.params.ParamBuilder;

import java.util.ArrayList;
import java.util.List;

public class DogOwnershipRequest extends AbstractServerControllerConnector {
    public DogOwnershipRequest(Context context) {
        super(context);
    }

    public synchronized void get(final Dog dog,
                                 final TAction<List<OwnershipRequest>> onSuccess,
                                 final TAction<String> onFail) {

        execute(new Runnable() {
            @Override
            public void run() {
                // Unlike the other methods here, get treats both callbacks as optional; a null dog
                // is reported only when onFail is present.
                if (dog == null && onFail != null) {
                    onFail.execute("dog is null");
                    return;
                }
                RemoteResponseString response = performHTTPGet("dogs/" +
                        dog.getId() + "/ownership_requests");
                if (response.isSuccess()) {
                    OwnershipRequestParser parser = new OwnershipRequestParser();
                    List<OwnershipRequest> ownershipRequests = parser.parseToList(response.getMessage());
                    // The parsed list replaces the dog's ownership requests before the caller sees
                    // it.
                    dog.setOwnershipRequests(ownershipRequests);
                    if (onSuccess != null) {
                        onSuccess.execute(ownershipRequests);
                    }
                } else {
                    if (onFail != null) {
                        onFail.execute(response.getMessage());
                    }
                }
            }
        });
    }

    public synchronized void send(final Dog dog,
                                  final Action onSuccess,
                                  final TAction<String> onFail) {

        execute(new Runnable() {
            @Override
            public void run() {
                if (dog == null) {
                    onFail.execute("dog is null");
                    return;
                }
                RemoteResponseString response = performHTTPPost("dogs/" +
                        dog.getId() + "/ownership_requests");
                if (response.isSuccess()) {
                    // Without a logged-in user the request is still reported as sent, but no local
                    // state changes.
                    if (UserManager.getInstance().getCurrentUser() != null) {
                        OwnershipRequestParser parser = new OwnershipRequestParser();
                        OwnershipRequest request = parser.parseToSingle(response.getMessage());
                        // The current user's requests are replaced by a one-element list holding
                        // only the new request, and the dog becomes the current dog, which is the
                        // state cancel later clears.
                        List<OwnershipRequest> array = new ArrayList<OwnershipRequest>();
                        array.add(request);
                        UserManager.getInstance().getCurrentUser().setOwnershipRequests(array);
                        UserManager.getInstance().setCurrentDog(dog);

                    }
                    onSuccess.execute();
                } else {
                    onFail.execute(response.getMessage());
                }
            }
        });
    }

    public synchronized void setStatus(final boolean isAccept,
                                       final OwnershipRequest ownershipRequest,
                                       final Action onSuccess, final TAction<String> onFail) {

        execute(new Runnable() {
            @Override
            public void run() {
                if (ownershipRequest == null) {
                    onFail.execute("ownershipRequest is null");
                    return;
                }
                ParamBuilder paramBuilder = new ParamBuilder();
                // The accept flag only selects which status constant is posted; for a request with
                // id 5 on dog 7 the POST goes to dogs/7/ownership_requests/5.
                if (isAccept) {
                    paramBuilder.addInt("status", OwnershipRequest.STATUS_ACCEPTED);
                } else {
                    paramBuilder.addInt("status", OwnershipRequest.STATUS_DECLINED);
                }
                RemoteResponseString response = performHTTPPost("dogs/" +
                        ownershipRequest.getDog().getId() + "/ownership_requests"
                        + "/" + ownershipRequest.getId(), paramBuilder);
                if (response.isSuccess()) {
                    // On success the request leaves the current dog's pending list, and on accept
                    // its user joins that dog's owners, keeping local data in line with the server
                    // without another fetch.
                    UserManager.getInstance().getCurrentDog().getOwnershipRequests().
                            remove(ownershipRequest);
                    if (isAccept) {
                        UserManager.getInstance().getCurrentDog().getOwners().add(ownershipRequest
                                .getUser());
                    }
                    onSuccess.execute();
                } else {
                    onFail.execute(response.getMessage());
                }
            }
        });
    }

    public synchronized void cancel(final OwnershipRequest ownershipRequest,
                                    final Action onSuccess, final TAction<String> onFail) {

        execute(new Runnable() {
            @Override
            public void run() {
                if (ownershipRequest == null) {
                    onFail.execute("ownershipRequest is null");
                    return;
                }
                ParamBuilder paramBuilder = new ParamBuilder();
                // Cancelling posts the canceled status to the same path that setStatus uses.
                paramBuilder.addInt("status", OwnershipRequest.STATUS_CANCELED);

                RemoteResponseString response = performHTTPPost("dogs/" +
                        ownershipRequest.getDog().getId() + "/ownership_requests" +
                        "/" + ownershipRequest.getId(), paramBuilder);
                if (response.isSuccess()) {
                    // Cancel clears the request from the current user's list and clears the
                    // current dog, undoing what send set up.
                    UserManager.getInstance().getCurrentUser().getOwnershipRequests().
                            remove(ownershipRequest);
                    UserManager.getInstance().setCurrentDog(null);
                    onSuccess.execute();
                } else {
                    onFail.execute(response.getMessage());
                }
            }
        });
    }
}
