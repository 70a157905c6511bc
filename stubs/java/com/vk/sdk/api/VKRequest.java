// Stand-in for the old VK Android SDK's VKRequest: answers users.get and friends.get from the account set on
// VKApi.setSignedInUser when the SDK holds that account's token; otherwise onError. Listener calls arrive on the
// main thread after executeWithListener returns.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VKRequest {

    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }

        /**
         * Never called here, as one attempt is made; the SDK calls it when an attempt fails and it
         * will retry.
         */
        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }
    }

    private final String method;
    private final VKParameters parameters;
    boolean parseUsers;

    public VKRequest(String method, VKParameters parameters) {
        this.method = method;
        this.parameters = parameters;
    }

    public void executeWithListener(final VKRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VKAccessToken token = VKSdk.getAccessToken();
                if (token == null || !token.accessToken.equals(VKApi.signedInToken())) {
                    listener.onError(new VKError("User authorization failed"));
                    return;
                }
                try {
                    // Only the fields parameter is read: users.get always answers with the
                    // signed-in user, even when user_ids names others, unlike VK's API.
                    if (method.equals("users.get")) {
                        VKList<VKApiUser> users = new VKList<VKApiUser>();
                        users.add(VKApi.signedInUser);
                        JSONObject json = new JSONObject().put("response", new JSONArray().put(toJson(VKApi.signedInUser)));
                        listener.onComplete(new VKResponse(json, parseUsers ? users : null));
                    } else if (method.equals("friends.get")) {
                        JSONArray items = new JSONArray();
                        for (VKApiUser friend : VKApi.signedInFriends) {
                            items.put(toJson(friend));
                        }
                        JSONObject answer = new JSONObject().put("count", items.length()).put("items", items);
                        listener.onComplete(new VKResponse(new JSONObject().put("response", answer), null));
                    } else {
                        listener.onError(new VKError("Unknown method " + method));
                    }
                } catch (JSONException e) {
                    listener.onError(new VKError(e.getMessage()));
                }
            }
        });
    }

    private JSONObject toJson(VKApiUser user) throws JSONException {
        JSONObject json = new JSONObject().put("id", user.id).put("first_name", user.first_name).put("last_name", user.last_name);
        if (String.valueOf(parameters.get("fields")).contains("photo_max")) {
            json.put("photo_max", user.photo_max);
        }
        return json;
    }
}
