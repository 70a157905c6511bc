/*
 * Represents an app user: profile fields, social ids, dogs, favorite parks, ownership requests,
 * chat credentials and two ordered image feeds. isPublic decides map visibility by branching on
 * the login type. For friends-only users it compares social ids against the friend list held by
 * UserManager. Many checks compare against UserManager's current user, so that user must be loaded
 * first. The feeds are LinkedHashSets, which keep insertion order and drop duplicates. The feed
 * getters return copies, while the set, refresh and add methods merge into the stored set.
 */
package com.dortarex.fw.models;

import android.app.Activity;

import com.dortarex.fw.caches.UserCache;
import com.dortarex.fw.caches.WoofCache;
import com.dortarex.fw.managers.FlurryManager;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.abs.BaseWoofModel;
import com.dortarex.ui.activities.ProfileActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class User extends BaseWoofModel {


    /**
     * Codes for mapVisibility and loginType. Comparing one with its Integer field unboxes the
     * field, so a null field throws.
     */
    public static int MAP_V_PUBLIC = 0, MAP_V_FRIENDS_ONLY = 1, MAP_V_PRIVATE = 2;
    public static int FACEBOOK_LOGIN = 0, EMAIL_LOGIN = 1, VK_LOGIN = 2;

    private String facebookId;
    private String firstName;
    private String lastName;
    private String email;
    private String profilePicUrl;
    private Integer mapVisibility;
    private String vkId;
    /**
     * These lists start empty rather than null, although the setters can store null.
     */
    private List<Dog> dogs = new ArrayList<>();
    private List<Park> favoriteParks = new ArrayList<>();
    private List<Dog> walkableDogs = new ArrayList<>();
    private List<String> facebookFriendsIds = new ArrayList<>();
    private List<OwnershipRequest> ownershipRequests = new ArrayList<>();
    /**
     * Both feeds stay null until a set, refresh or reset call creates them, and getFeed and
     * getPersonalFeed return null until then.
     */
    private LinkedHashSet<GalleryImage> feed;
    private LinkedHashSet<GalleryImage> personalFeed;
    /**
     * New users default to Facebook login.
     */
    private Integer loginType = FACEBOOK_LOGIN;

    private String xmppUserName;
    private String xmppPassword;
    private Integer xmppId;

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public List<Dog> getDogs() {
        return dogs;
    }

    public void setDogs(List<Dog> dogs) {
        this.dogs = dogs;
    }

    public List<Park> getFavoriteParks() {
        return favoriteParks;
    }

    public void setFavoriteParks(List<Park> favoriteParks) {
        this.favoriteParks = favoriteParks;
    }

    public Integer getMapVisibility() {
        return mapVisibility;
    }

    public void setMapVisibility(Integer mapVisibility) {
        this.mapVisibility = mapVisibility;
    }

    public List<Dog> getWalkableDogs() {
        return walkableDogs;
    }

    public void setWalkableDogs(List<Dog> walkableDogs) {
        this.walkableDogs = walkableDogs;
    }

    public List<String> getFacebookFriendsIds() {
        return facebookFriendsIds;
    }

    public void setFacebookFriendsIds(List<String> facebookFriendsIds) {
        this.facebookFriendsIds = facebookFriendsIds;
    }

    @Override
    public WoofCache getInstanceOfCache() {
        return UserCache.getInstance();
    }

    public String getName() {
        // Joins the two names with one space. A missing part shows as the text null.
        return firstName + " " + lastName;
    }

    public boolean isCurrent() {
        // True only when a current user exists and its id equals this one, so the current user's
        // id must be non-null.
        return (UserManager.getInstance().getCurrentUser() == null ? false :
                (UserManager.getInstance().getCurrentUser().getId().equals(getId())));
    }

    /**
     * Chooses the visibility rule from loginType. Facebook and VK users go through their friend
     * checks. Email and any other login type are public only when mapVisibility is MAP_V_PUBLIC.
     * loginType and mapVisibility must be non-null wherever they are compared.
     */
    public boolean isPublic() {
        boolean result = true;
        if (loginType == FACEBOOK_LOGIN)
            result = isFBPublic();
        else if (loginType == VK_LOGIN)
            result = isVKPublic();
        else if (loginType == EMAIL_LOGIN) {
            if (getMapVisibility() == User.MAP_V_PUBLIC)
                result = true;
            else
                result = false;
        } else
        {
            if (getMapVisibility() == User.MAP_V_PUBLIC)
                result = true;
            else
                result = false;
        }
        return result;
    }
    private boolean isFBPublic() {
        boolean result = true;
        // The current user is always public to themselves. For anyone else, public gives true and
        // private gives false. Friends-only gives true only when a social friend matches, and any
        // other code gives false.
        if (!isCurrent() && getMapVisibility() != User.MAP_V_PUBLIC) {
            if (getMapVisibility() == User.MAP_V_PRIVATE)
                result = false;
            else if (getMapVisibility() == User.MAP_V_FRIENDS_ONLY) {
                // With no own Facebook id, or no social friends, there is nothing to match, so the
                // result is false.
                if (getFacebookId() == null || UserManager.getInstance().getSocialFriends() == null || UserManager.getInstance().getSocialFriends().isEmpty())
                    result = false;
                else {
                    result = false;
                    for (User user : UserManager.getInstance().getSocialFriends()) {
                        // isSocialFriend is called on this user, so the friend must have the same
                        // login type and the same Facebook id. For example, a friends-only user
                        // with id abc and a Facebook friend whose id is also abc gives true.
                        if (user.getFacebookId() != null && isSocialFriend(user)) {
                            result = true;
                            break;
                        }
                    }
                }
            } else
                result = false;
        }
        return result;
    }

    /**
     * Follows the same rules as isFBPublic, using the VK id instead of the Facebook id.
     */
    private boolean isVKPublic() {
        boolean result = true;
        if (!isCurrent() && getMapVisibility() != User.MAP_V_PUBLIC) {
            if (getMapVisibility() == User.MAP_V_PRIVATE)
                result = false;
            else if (getMapVisibility() == User.MAP_V_FRIENDS_ONLY) {
                if (getVkId() == null || UserManager.getInstance().getSocialFriends() == null || UserManager.getInstance().getSocialFriends().isEmpty())
                    result = false;
                else {
                    result = false;
                    for (User user : UserManager.getInstance().getSocialFriends()) {
                        if (user.getVkId() != null && isSocialFriend(user)) {
                            result = true;
                            break;
                        }
                    }
                }
            } else
                result = false;
        }
        return result;
    }

    /**
     * Only the current user can be walking. The result is true when the current dog's walk, or any
     * walkable dog's walk, has the current user as walker. UserManager must have a current dog,
     * and each non-null walk must have a walking user.
     */
    public boolean isWalking() {
        boolean result = false;
        if (isCurrent()) {
            if (UserManager.getInstance().getCurrentDog().getCurrentDogWalk() != null && UserManager.getInstance().getCurrentDog().getCurrentDogWalk().getWalkingUser().isCurrent()) {
                result = true;
            } else {
                for (Dog dog : getWalkableDogs()) {
                    if (dog.getCurrentDogWalk() != null && dog.getCurrentDogWalk().getWalkingUser().isCurrent()) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public boolean isSocialFriend(User user) {
        boolean result = false;
        // Both login types must be non-null and equal. Facebook and VK users then compare their
        // ids, and any other login type, such as email, gives false.
        if (getLoginType() != null && user.getLoginType() != null && getLoginType().equals(user.getLoginType())) {
            if (getLoginType() == FACEBOOK_LOGIN)
                result = isFBFriend(user);
            else if (getLoginType() == VK_LOGIN)
                result = isVKFriend(user);
        }
        return result;
    }

    private boolean isFBFriend(User user) {
        // Both ids must be non-null, non-empty and equal. An empty or missing id on either side
        // gives false.
        return (user.getFacebookId() != null && !user.getFacebookId().equals("") && getFacebookId() != null && !getFacebookId().equals("")) ? (user.getFacebookId().equals(getFacebookId())) : false;
    }

    private boolean isVKFriend(User user) {
        return (user.getVkId() != null && !user.getVkId().equals("") && getVkId() != null && !getVkId().equals("")) ? (user.getVkId().equals(getVkId())) : false;
    }

    public Integer getLoginType() {
        return loginType;
    }

    public void setLoginType(Integer loginType) {
        this.loginType = loginType;
    }

    public String getVkId() {
        return vkId;
    }

    public void setVkId(String vkId) {
        this.vkId = vkId;
    }

    public String getSocialId() {
        // Gives the VK id for VK users and the Facebook id for every other login type. loginType
        // must be non-null.
        return getLoginType().equals(Integer.valueOf(FACEBOOK_LOGIN)) ? getFacebookId() :
                getLoginType().equals(Integer.valueOf(VK_LOGIN)) ? getVkId() : getFacebookId();
    }

    public void displayUserProfile(Activity activity) {
        // Does nothing for the current user or for a user without a non-null first dog. Otherwise
        // it logs the action and opens the first dog's profile.
        if (!isCurrent() && getDogs() != null && !getDogs().isEmpty() && getDogs().get(0) != null) {
            FlurryManager.sendActionEvent("Open Dog Profile");
            ProfileActivity.start(activity, getDogs().get(0));
        }
    }

    public List<OwnershipRequest> getOwnershipRequests() {
        return ownershipRequests;
    }

    public void setOwnershipRequests(List<OwnershipRequest> ownershipRequests) {
        this.ownershipRequests = ownershipRequests;
    }

    public List<GalleryImage> getFeed() {
        // Returns a new list in insertion order, so changing it leaves the stored set untouched.
        // Returns null when no feed exists.
        return feed != null ? new ArrayList<GalleryImage>(feed) : null;
    }

    public void removeImageFromFeed(GalleryImage galleryImage) {
        if (feed != null) {
            feed.remove(galleryImage);
        }
    }

    public void setFeed(List<GalleryImage> feed) {
        // The first call creates the set. Later calls append and skip items already present, which
        // keep their earlier place. A null list throws.
        if (this.feed == null) {
            this.feed = new LinkedHashSet<GalleryImage>(feed);
        } else
            this.feed.addAll(feed);
    }

    /**
     * Puts new items ahead of the stored ones: the new list goes in first, then any old items it
     * does not contain. For example, stored A, B plus new C, A gives C, A, B.
     */
    public void refreshFeed(List<GalleryImage> feed) {
        if (this.feed == null) {
            this.feed = new LinkedHashSet<GalleryImage>(feed);
        } else {
            LinkedHashSet<GalleryImage> tempfeed = new LinkedHashSet<GalleryImage>(feed);
            tempfeed.addAll(this.feed);
            // Clearing and refilling keeps the same set object instead of assigning tempfeed.
            this.feed.clear();
            this.feed.addAll(tempfeed);
        }
    }

    /**
     * Applies the same merge as refreshFeed to the personal feed.
     */
    public void refreshPersonalFeed(List<GalleryImage> personalFeed) {
        if (this.personalFeed == null) {
            this.personalFeed = new LinkedHashSet<GalleryImage>(personalFeed);
        } else {
            LinkedHashSet<GalleryImage> tempPersonalFeed = new LinkedHashSet<GalleryImage>(personalFeed);
            tempPersonalFeed.addAll(this.personalFeed);
            this.personalFeed.clear();
            this.personalFeed.addAll(tempPersonalFeed);
        }
    }

    public void addToFeed(List<GalleryImage> result) {
        // Appends to the end. feed must already exist through setFeed, refreshFeed or resetFeed,
        // or this throws a NullPointerException.
        feed.addAll(result);
    }

    public List<GalleryImage> getPersonalFeed() {
        return personalFeed != null ? new ArrayList<GalleryImage>(personalFeed) : null;
    }

    public void setPersonalFeed(List<GalleryImage> personalFeed) {
        if (this.personalFeed == null) {
            this.personalFeed = new LinkedHashSet<GalleryImage>(personalFeed);
        } else
            this.personalFeed.addAll(personalFeed);
    }

    public void resetPersonalFeed() {
        // Replaces the personal feed with an empty set, which drops its items and makes
        // addToPersonalFeed usable.
        this.personalFeed = new LinkedHashSet<GalleryImage>();
    }

    public void resetFeed() {
        this.feed = new LinkedHashSet<GalleryImage>();
    }

    public void addToPersonalFeed(List<GalleryImage> result) {
        // Has the same precondition as addToFeed, applied to the personal feed.
        personalFeed.addAll(result);
    }

    public Integer getXmppId() {
        return xmppId;
    }

    public void setXmppId(Integer xmppId) {
        this.xmppId = xmppId;
    }

    public String getXmppUserName() {
        return xmppUserName;
    }

    public void setXmppUserName(String xmppUserName) {
        this.xmppUserName = xmppUserName;
    }

    public String getXmppPassword() {
        return xmppPassword;
    }

    public void setXmppPassword(String xmppPassword) {
        this.xmppPassword = xmppPassword;
    }
}
