/*
 * Holds app-wide session state in one lazily created instance: current user and dog, friend lists
 * per social network, blocked-user sets, tokens, login type and notification count. User and dog
 * are cached in memory and loaded through SPManager on first access; their setters write through
 * SPManager before updating the cache. Tokens, login type and notification count follow the same
 * read-once, write-through pattern with their own preference keys. getSocialFriends picks the
 * Facebook or VK list by the current user's login type.
 */
package com.dortarex.fw.managers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dortarex.WoofApplication;
import com.dortarex.fw.models.Dog;
import com.dortarex.fw.models.DogWalk;
import com.dortarex.fw.models.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserManager {
    private static UserManager instance;
    private User currentUser;
    private Dog currentDog;
    private List<User> facebookFriends;
    private List<User> vkFriends;
    /**
     * Blocked users in each direction, kept as sets so repeated entries collapse.
     */
    private Set<User> usersIveBlocked;
    private Set<User> usersBlockedMe;

    public Set<User> getUsersIveBlocked() {
        if (usersIveBlocked == null) {
            usersIveBlocked = new HashSet<>();
        }
        return usersIveBlocked;
    }

    /**
     * Copies the list into a new set, so later changes to the list don't reach it; users equal by
     * User.equals/hashCode count once, and a null list throws.
     */
    public void setUsersIveBlocked(List<User> usersIveBlocked) {
        Set<User> set = new HashSet<>();
        for (User user : usersIveBlocked) {
            set.add(user);
        }
        this.usersIveBlocked = set;
    }

    public Set<User> getUsersBlockedMe() {
        if (usersBlockedMe == null) {
            usersBlockedMe = new HashSet<>();
        }
        return usersBlockedMe;
    }

    public void setUsersBlockedMe(List<User> usersBlockedMe) {
        Set<User> set = new HashSet<>();
        for (User user : usersBlockedMe) {
            set.add(user);
        }
        this.usersBlockedMe = set;
    }

    /**
     * Same text as SPManager's login type suffix, but SPManager always prefixes it, so the stored
     * keys differ.
     */
    private static final String LOGIN_TYPE_PREFRENCE_KEY = "login_type";
    private static final String IN_APP_TOKEN_PREFERENCE_KEY = "in_app_token";
    private static final String DEVICE_TOKEN_PREFRENCE_KEY = "device_app_token";
    private static final String NOTIFICATIONS_COUNT_PREFERENCE_KEY = "notifications_key";
    private String deviceToken;
    private String inAppToken;
    private Integer loginType;
    private Integer notificationsCount;

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public Integer getNotificationsCount() {
        // Loaded from preferences only on first access, defaulting to 0; afterwards the cached
        // value is returned.
        if (notificationsCount == null) {
            Integer notificationsCount = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext())
                    .getInt(NOTIFICATIONS_COUNT_PREFERENCE_KEY, 0);
            this.notificationsCount = notificationsCount;
        }
        return notificationsCount;
    }

    public void setNotificationsCount(Integer notificationsCount) {
        this.notificationsCount = notificationsCount;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        SharedPreferences.Editor e = sharedPreferences.edit();
        // The argument must be non-null, since putInt unboxes it.
        e.putInt(NOTIFICATIONS_COUNT_PREFERENCE_KEY, notificationsCount);
        e.commit();
    }

    public Integer getLoginType() {
        if (loginType == null) {
            Integer loginType = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext())
                    .getInt(LOGIN_TYPE_PREFRENCE_KEY, 0);
            this.loginType = loginType;
        }
        return loginType;
    }

    public void setLoginType(Integer loginType) {
        this.loginType = loginType;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putInt(LOGIN_TYPE_PREFRENCE_KEY, loginType);
        e.commit();
    }

    public String getInAppToken() {
        // With no stored token the cache stays null, so preferences are read again on every call.
        if (inAppToken == null) {
            String inAppToken = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext())
                    .getString(IN_APP_TOKEN_PREFERENCE_KEY, null);
            this.inAppToken = inAppToken;
        }
        return inAppToken;
    }

    public void setInAppToken(String inAppToken) {
        this.inAppToken = inAppToken;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(IN_APP_TOKEN_PREFERENCE_KEY, inAppToken);
        editor.commit();
    }

    public String getDeviceToken() {
        if (deviceToken == null) {
            String tokenString = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext())
                    .getString(DEVICE_TOKEN_PREFRENCE_KEY, null);
            this.deviceToken = tokenString;
        }
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DEVICE_TOKEN_PREFRENCE_KEY, deviceToken);
        editor.commit();


    }

    public User getCurrentUser() {
        // When no user is stored this stays null and SPManager is asked again on the next call.
        if (currentUser == null) {
            currentUser = new SPManager().getUserFromSP();
        }
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        if (currentUser != null) {
            // Called only for a non-null user, before the user is stored.
            AppseeManager.setUserId();
        }
        if (currentUser == null) {
            new SPManager().deleteUserFromSP();
        } else {
            // saveUserToSP also saves or clears the stored dog, but the cached currentDog field is
            // left unchanged here.
            new SPManager().saveUserToSP(currentUser);
        }
        this.currentUser = currentUser;
    }

    public void setCurrentDog(Dog dog) {
        if (dog != null) {
            // Null clears only the stored dog flag, after which getCurrentDog reads back null.
            new SPManager().saveDogToSP(dog);
        } else {
            new SPManager().deleteDogFromSP();
        }
        this.currentDog = dog;
    }

    public Dog getCurrentDog() {
        if (currentDog == null) {
            currentDog = new SPManager().getDogFromSP();
        }
        return currentDog;
    }

    public DogWalk getCurrentDogWalk() {
        return getCurrentDog() == null ? null : getCurrentDog().getCurrentDogWalk();
    }

    // returns true if current dog has walk process
    public boolean isDogWalking() {
        return getCurrentDog() == null ? false
                : getCurrentDog().getCurrentDogWalk() == null ? false : true;
    }

    public boolean isItCurrentDog(Long dogId) {
        // Requires a current dog; Long.equals gives false for a null dogId.
        return getCurrentDog().getId().equals(dogId);
    }

    public void setFacebookFriends(List<User> friends) {
        this.facebookFriends = friends;
    }

    private List<User> getFacebookFriends() {
        return this.facebookFriends;
    }

    public boolean getSystemSound() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(WoofApplication.getContext());
        // Read on each call, defaulting to true when never set.
        return preferences.getBoolean("system_sound", true);
    }

    private List<User> getVkFriends() {
        return vkFriends;
    }

    public void setVkFriends(List<User> vkFriends) {
        this.vkFriends = vkFriends;
    }

    public List<User> getSocialFriends() {
        // Falls back to a new empty list when there is no user, no login type, or a type other
        // than Facebook or VK; the chosen friends list is null if its setter was never called.
        return getCurrentUser() == null ? new ArrayList<>()
                : getCurrentUser().getLoginType() == null ? new ArrayList<>()
                : getCurrentUser().getLoginType() == User.FACEBOOK_LOGIN ? getFacebookFriends()
                : getCurrentUser().getLoginType() == User.VK_LOGIN ? getVkFriends()
                : new ArrayList<>();
    }
}
