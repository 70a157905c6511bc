// Stand-in for the old VK Android SDK's VKApi, and the VK account a test or a run signs in with: setSignedInUser
// gives the token, the user and the friends that VKSdk.authorize and the users/friends requests answer with.
package com.vk.sdk.api;

import com.vk.sdk.api.model.VKApiUser;

import java.util.ArrayList;
import java.util.List;

public class VKApi {

    private static String signedInToken;
    static VKApiUser signedInUser;
    static List<VKApiUser> signedInFriends = new ArrayList<VKApiUser>();

    /** Sets the VK account to sign in; a null token makes authorization fail. */
    public static void setSignedInUser(String accessToken, VKApiUser user, List<VKApiUser> friends) {
        signedInToken = accessToken;
        signedInUser = user;
        signedInFriends = friends != null ? friends : new ArrayList<VKApiUser>();
    }

    public static String signedInToken() {
        return signedInToken;
    }

    public static Users users() {
        return new Users();
    }

    public static class Users {
        public VKRequest get(VKParameters parameters) {
            VKRequest request = new VKRequest("users.get", parameters);
            request.parseUsers = true;
            return request;
        }
    }
}
