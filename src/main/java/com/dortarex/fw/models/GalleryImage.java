/*
 * Models one gallery post tied to a dog. It holds an image URL, creator, title, like and comment
 * counters, comment and liker lists, and pick-of-the-day and liked flags. An optional
 * recommendation turns it from a picture into a recommendation attachment. getDummy builds an
 * empty post owned by the current user and dog. Hashing is by id.
 */
package com.dortarex.fw.models;

import com.dortarex.fw.caches.GalleryImageCache;
import com.dortarex.fw.caches.WoofCache;
import com.dortarex.fw.managers.UserManager;
import com.dortarex.fw.models.abs.BaseWoofModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GalleryImage extends BaseWoofModel {

    private String imageURL;
    private User creator;
    private Dog dog;
    private String title;
    /**
     * The counters are stored separately from the comments and likeUsers lists; no setter keeps
     * them in step.
     */
    private Integer likeCount;
    private Integer commentsNumber;
    private Date timestamp;
    private List<Comment> comments;
    private List<User> likeUsers;
    private boolean isLikedByCurrentUser;
    private boolean isPickOfTheDay;
    /**
     * Null means a plain picture; any value makes getAttachmentType report RECOMMENDATION.
     */
    private Recommendation recommendation = null;

    /**
     * Counters start at zero, lists empty, strings empty and the timestamp at now. No id is set,
     * so hashCode can be used only after an id is assigned.
     */
    public static GalleryImage getDummy() {
        GalleryImage img = new GalleryImage();
        img.comments = new ArrayList<>();
        img.commentsNumber = 0;
        img.creator = UserManager.getInstance().getCurrentUser();
        img.dog = UserManager.getInstance().getCurrentDog();
        img.likeUsers = new ArrayList<>();
        img.likeCount = 0;
        img.title = "";
        img.timestamp = new Date();
        img.imageURL = "";
        img.isLikedByCurrentUser = false;
        img.isPickOfTheDay = false;

        return img;
    }

    public boolean isPickOfTheDay() {
        return isPickOfTheDay;
    }

    public void setIsPickOfTheDay(boolean isPickOfTheDay) {
        this.isPickOfTheDay = isPickOfTheDay;
    }

    public Recommendation getRecommendation() {
        return recommendation;
    }

    public void setRecommendation(Recommendation recommendation) {
        this.recommendation = recommendation;
    }

    /**
     * The attachment type depends only on whether a recommendation is set.
     */
    public AttachmentType getAttachmentType() {
        return this.recommendation != null ? AttachmentType.RECOMMENDATION : AttachmentType.PICTURE;
    }

    public enum AttachmentType {
        PICTURE, RECOMMENDATION,
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public Integer getCommentsNumber() {
        return commentsNumber;
    }

    public void setCommentsNumber(Integer commentsNumber) {
        this.commentsNumber = commentsNumber;
    }

    public boolean isLikedByCurrentUser() {
        return isLikedByCurrentUser;
    }

    public void setLikedByCurrentUser(boolean isLikedByCurrentUser) {
        this.isLikedByCurrentUser = isLikedByCurrentUser;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public Dog getDog() {
        return dog;
    }

    public void setDog(Dog dog) {
        this.dog = dog;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public List<User> getLikeUsers() {
        return likeUsers;
    }

    public void setLikeUsers(List<User> likeUsers) {
        this.likeUsers = likeUsers;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    @Override
    public int hashCode() {
        // intValue keeps the low 32 bits of the id, so 1 and 4,294,967,297 both hash to 1. The id
        // must be non-null.
        return this.getId().intValue();
    }

    @Override
    public WoofCache getInstanceOfCache() {
        return GalleryImageCache.getInstance();
    }
}
