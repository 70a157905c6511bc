package com.dortarex.fw.parsers;

import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.User;
import com.dortarex.fw.parsers.abs.GeneralParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserParser is used for parsing user which derived from JSON
 */
public class UserParser extends GeneralParser<User> {

    @Override
    public User parseToSingle(JSONObject jo) throws JSONException {
        User user = getObjectFromCache(jo);
        user.setFirstName(safeParseString(jo, "first_name"));
        user.setLastName(safeParseString(jo, "last_name"));
        user.setEmail(safeParseString(jo, "email"));
        user.setFacebookId(safeParseString(jo, "facebook_id"));
        user.setVkId(safeParseString(jo, "vk_id"));
        user.setLoginType(safeParseInt(jo, "login_type"));
        user.setProfilePicUrl(safeParseString(jo, "picture_url"));
        user.setMapVisibility(safeParseInt(jo, "map_visibility"));

        // When "dog" is absent, setDogs is not called, so a cached user keeps its earlier dogs;
        // JSON null empties them, and a dog replaces them with a one-element list.
        if (jo.has("dog")) {
            ArrayList<Dog> dogs = new ArrayList<Dog>();
            if (!jo.isNull("dog")) {
                Dog dog = new DogParser().parseToSingle(jo.getJSONObject("dog"));
                dogs.add(dog);
            }
            user.setDogs(dogs);
        }

        // The xmpp fields use the strict getters: a present key with the wrong type throws, while
        // an absent key leaves the cached value unchanged.
        if (jo.has("xmpp_user_id")) {
            user.setXmppId(jo.getInt("xmpp_user_id"));
        }

        if (jo.has("xmpp_user_name")) {
            user.setXmppUserName(jo.getString("xmpp_user_name"));
        }

        if (jo.has("xmpp_password")) {
            user.setXmppPassword(jo.getString("xmpp_password"));
        }

        return user;
    }

}
