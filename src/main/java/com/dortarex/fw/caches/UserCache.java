/*
 * Holds one shared WoofCache of User, created on the first getInstance call and kept for the life
 * of the process.
 */
package com.dortarex.fw.caches;

import com.dortarex.fw.models.User;

public class UserCache extends WoofCache<User> {

    private static UserCache _instance;

    public static UserCache getInstance() {
        if (_instance == null) {
            _instance = new UserCache();
        }
        return _instance;
    }

}
