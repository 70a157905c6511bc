/*
 * Models a dog profile: owners, walkers, walks, gallery images, followers, followings and
 * ownership requests. City and breed are held as ids and resolved through their caches on each
 * call. Several queries compare this dog, or its owners, with the current dog and user from
 * UserManager. Equality is by id, so list lookups such as isFollowedByMe match any instance
 * carrying the same dog's id.
 */
package com.dortarex.fw.models;

import com.dortarex.fw.caches.BreedCache;
import com.dortarex.fw.caches.CityCache;
import com.dortarex.fw.caches.DogCache;
import com.dortarex.fw.caches.WoofCache;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.abs.LatLonModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Dog extends LatLonModel {

    private String name;
    private boolean isMale;
    private Date birthDate;
    private DogWalk currentDogWalk;
    private String pictureUrl;
    private List<User> owners;
    private List<User> dogWalkers;
    private List<OwnershipRequest> ownershipRequests;
    private List<DogWalk> walks;
    private List<Invitation> invitations;
    private List<GalleryImage> images;
    private List<Dog> followers;
    /**
     * These counts are kept apart from the followers and followings lists and are not derived from
     * their sizes.
     */
    private Integer followersAmount;
    private List<Dog> followings;
    private Integer followingsAmount;

    /**
     * Only ids are stored; getCity and getBreed fetch the objects from the caches on every call.
     */
    private Long cityId;
    private Long breedId;

    public Dog() {
        super();
    }

    /**
     * Returns null when no city id is set; otherwise the cache returns the entry through
     * getObjectWithForceReturn.
     */
    public City getCity() {
        return cityId == null ? null : CityCache.getInstance().getObjectWithForceReturn(cityId);
    }

    public Breed getBreed() {
        return breedId == null ? null : BreedCache.getInstance().getObjectWithForceReturn(breedId);
    }

    public boolean isMale() {
        return isMale;
    }

    public void setMale(boolean isMale) {
        this.isMale = isMale;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public DogWalk getCurrentDogWalk() {
        return currentDogWalk;
    }

    public void setCurrentDogWalk(DogWalk currentDogWalk) {
        this.currentDogWalk = currentDogWalk;
    }

    public List<User> getOwners() {
        return this.owners;
    }

    public void setOwners(List<User> owners) {
        this.owners = owners;
    }

    public List<User> getDogWalkers() {
        return dogWalkers;
    }

    public void setDogWalkers(List<User> dogWalkers) {
        this.dogWalkers = dogWalkers;
    }

    public List<DogWalk> getWalks() {
        return walks;
    }

    public void setWalks(List<DogWalk> walks) {
        this.walks = walks;
    }

    public List<Invitation> getInvitations() {
        return invitations;
    }

    public void setInvitations(List<Invitation> invitations) {
        this.invitations = invitations;
    }

    public List<GalleryImage> getImages() {
        return images;
    }

    public void setImages(List<GalleryImage> images) {
        this.images = images;
    }

    public List<Dog> getFollowers() {
        return followers;
    }

    public void setFollowers(List<Dog> followers) {
        this.followers = followers;
    }

    public List<Dog> getFollowings() {
        return followings;
    }

    public void setFollowings(List<Dog> followings) {
        this.followings = followings;
    }

    public Integer getFollowersAmount() {
        return followersAmount;
    }

    public void setFollowersAmount(Integer followersAmount) {
        this.followersAmount = followersAmount;
    }

    public Integer getFollowingsAmount() {
        return followingsAmount;
    }

    public void setFollowingsAmount(Integer followingsAmount) {
        this.followingsAmount = followingsAmount;
    }

    public WoofCache getCacheInstance() {
        return DogCache.getInstance();
    }

    /**
     * The whole && chain is the condition of ?:, so this is true only when the current dog, its id
     * and this id all exist and are equal.
     */
    public boolean isCurrent() {
        return UserManager.getInstance().getCurrentDog() != null &&
                UserManager.getInstance().getCurrentDog().getId() != null &&
                this.getId() != null ? UserManager.getInstance().getCurrentDog().getId().equals(this.getId()) : false;
    }

    @Override
    public WoofCache getInstanceOfCache() {
        return DogCache.getInstance();
    }

    /**
     * contains uses equals below, so this dog counts as followed when any followed dog has the
     * same id.
     */
    public boolean isFollowedByMe() {
        return UserManager.getInstance() != null &&
                UserManager.getInstance().getCurrentDog() != null &&
                UserManager.getInstance().getCurrentDog().getFollowings() != null &&
                UserManager.getInstance().getCurrentDog().getFollowings().contains(this);
    }

    /**
     * True only during a current walk whose walking user is public; without a walk or walker it is
     * false.
     */
    public boolean shouldPictureBeDisplayedByOwnersVisibility() {
        return this.getCurrentDogWalk() != null && this.getCurrentDogWalk().getWalkingUser() != null
                && this.getCurrentDogWalk().getWalkingUser().isPublic();
    }

    /**
     * Two dogs are equal only when both ids are non-null and equal. A dog without an id equals
     * nothing, not even itself.
     */
    @Override
    public boolean equals(Object object) {
        return (object instanceof Dog) && (object != null && ((Dog) object).getId() != null && getId() != null ?
                ((Dog) object).getId().equals(getId()) : false);
    }

    /**
     * Returns false when the user has no social id (null or empty) or the dog has no owners.
     * Otherwise it is true as soon as the user is a social friend of any owner.
     */
    public boolean isSocialFriend(User user) {
        boolean result = false;
        if (user.getSocialId() == null || user.getSocialId().equals("") || getOwners() == null ||
                getOwners().size() == 0) {
            return result;
        }

        for (User currentSearchedUser : getOwners()) {
            if (user.isSocialFriend(currentSearchedUser)) {
                return true;
            }
        }
        return result;
    }

    /**
     * Unlike isCurrent, this calls getId() on this dog directly, so the dog needs an id whenever a
     * current dog exists.
     */
    public boolean isTheCurrentDog() {
        return UserManager.getInstance().getCurrentDog() == null ? false :
                getId().equals(UserManager.getInstance().getCurrentDog().getId());
    }

    /**
     * Unboxes cityId, so call this only after a non-null city id is set; the same holds for
     * getBreedId.
     */
    public long getCityId() {
        return cityId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public long getBreedId() {
        return breedId;
    }

    public void setBreedId(Long breedId) {
        this.breedId = breedId;
    }

    /**
     * Only the dog's owners see the requests; anyone else gets a new empty list, so changing it
     * leaves the dog unchanged.
     */
    public List<OwnershipRequest> getOwnershipRequests() {
        return isDogOfCurrentUser() ? ownershipRequests : new ArrayList<>();
    }

    public void setOwnershipRequests(List<OwnershipRequest> ownershipRequests) {
        this.ownershipRequests = ownershipRequests;
    }

    /**
     * True when any non-null owner has the current user's id. A current user must be set, since
     * its id is read for each non-null owner.
     */
    public boolean isDogOfCurrentUser() {
            if (this.owners != null) {
                for (User user : this.owners) {
                    if (user != null && user.getId().equals(UserManager.getInstance().getCurrentUser().getId())) {
                        return true;
                    }
                }
            }
            return false;
    }
}
